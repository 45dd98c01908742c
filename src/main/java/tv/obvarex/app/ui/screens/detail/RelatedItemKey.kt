package tv.obvarex.app.ui.screens.detail

class RelatedItemKey<T> : (Int) -> Any {
    private val key: (T) -> Any
    private val items: List<T>
    constructor(key: (T) -> Any, items: List<T>) {
        this.key = key; this.items = items
    }
    /**
     * Resolves an index to its item's key; out-of-range indices throw.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
