package tv.obvarex.app.ui.screens.search

/** No key factory → null keys. */
internal object NullItemKey : (Any?) -> Any? {
    /**
     * A null key makes the lazy grid fall back to position-based keys.
     */
    override fun invoke(item: Any?): Any? = null
}
