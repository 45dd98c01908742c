/*
 * Maps a list index to a content type by applying the row function to items[index].
 */
package tv.obvarex.app.ui.screens.detail

import tv.obvarex.app.data.model.Episode

class EpisodeContentType(
    private val contentType: (List<Episode>) -> Any?,
    private val items: List<List<Episode>>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
