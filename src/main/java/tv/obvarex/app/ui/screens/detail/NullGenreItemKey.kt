package tv.obvarex.app.ui.screens.detail

import tv.obvarex.app.data.model.Genre

/**
 * Always returns null, so genre chips get no explicit key and are keyed by position.
 */
object NullGenreItemKey : Function1<@ParameterName(name = "it") Genre, Nothing?> {
    override fun invoke(`it`: Genre): Nothing? {
        return null
    }
}
