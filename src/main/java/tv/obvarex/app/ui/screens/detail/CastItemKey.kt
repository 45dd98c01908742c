/*
 * Maps a list index to its item's key via the supplied function.
 */
package tv.obvarex.app.ui.screens.detail

class CastItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
