package tv.obvarex.app.ui.screens.detail

import tv.obvarex.app.data.model.Episode

/**
 * Always returns null, so episode rows get no explicit key and the lazy list keys them by
 * position.
 */
object NullItemKey : Function1<@ParameterName(name = "it") List<Episode>, Nothing?> {
    override fun invoke(`it`: List<Episode>): Nothing? {
        return null
    }
}
