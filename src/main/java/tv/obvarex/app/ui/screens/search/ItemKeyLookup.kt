package tv.obvarex.app.ui.screens.search

/** Index-bound key: keys from the owning items list at a given index. */
internal class ItemKeyLookup(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
