/*
 * Maps a list index to a key by applying the row key function to items[index].
 */
package tv.obvarex.app.ui.screens.detail

import tv.obvarex.app.data.model.Episode

class EpisodeItemKey(
    private val key: (List<Episode>) -> Any,
    private val items: List<List<Episode>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
