/*
 * Maps a list index to a content type by applying the genre function to items[index].
 */
package tv.obvarex.app.ui.screens.detail

import tv.obvarex.app.data.model.Genre

class GenreContentType(
    private val contentType: (Genre) -> Any?,
    private val items: List<Genre>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
