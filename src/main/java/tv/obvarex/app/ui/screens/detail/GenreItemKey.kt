/*
 * Maps a list index to a key by applying the genre key function to items[index].
 */
package tv.obvarex.app.ui.screens.detail

import tv.obvarex.app.data.model.Genre

class GenreItemKey(
    private val key: (Genre) -> Any,
    private val items: List<Genre>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
