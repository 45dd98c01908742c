package tv.obvarex.app.ui.screens.detail

class CastItemKey<T> : (Int) -> Any {
    private val key: (T) -> Any
    private val items: List<T>
    constructor(key: (T) -> Any, items: List<T>) {
        this.key = key; this.items = items
    }
    /**
     * Index must lie within items; List access throws IndexOutOfBoundsException otherwise.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
