package tv.obvarex.app.ui.screens.detail

import tv.obvarex.app.data.model.Episode

/**
 * Always returns null, so all episode rows share one content type.
 */
object EpisodeNoContentType : Function1<@ParameterName(name = "it") List<Episode>, Nothing?> {
    override fun invoke(`it`: List<Episode>): Nothing? {
        return null
    }
}
