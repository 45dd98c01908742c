package tv.obvarex.app.ui.screens.detail

import tv.obvarex.app.data.model.Episode

/**
 * Always returns null, so all episode rows share one content type.
 */
object EpisodeNoContentType : (List<Episode>) -> Nothing? {
    override fun invoke(row: List<Episode>): Nothing? {
        return null
    }
}
