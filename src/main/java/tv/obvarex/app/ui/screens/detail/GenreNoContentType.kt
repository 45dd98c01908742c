package tv.obvarex.app.ui.screens.detail

import tv.obvarex.app.data.model.Genre

/**
 * Always returns null, so all genre chips share one content type.
 */
object GenreNoContentType : Function1<@ParameterName(name = "it") Genre, Nothing?> {
    override fun invoke(`it`: Genre): Nothing? {
        return null
    }
}
