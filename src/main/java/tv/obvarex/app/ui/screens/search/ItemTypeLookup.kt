package tv.obvarex.app.ui.screens.search

/** Index-bound item-content-type: types from the owning items list at a given index. */
internal class ItemTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    /**
     * Items with equal content types let the grid reuse each other's compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
