/*
 * Maps a list index to its item's content type; bad indexes throw.
 */
package tv.obvarex.app.ui.screens.detail

class CastContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
