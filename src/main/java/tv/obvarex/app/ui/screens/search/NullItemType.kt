package tv.obvarex.app.ui.screens.search

/** No content-type factory → one null type. */
internal object NullItemType : (Any?) -> Any? {
    /**
     * Every result poster gets the same content type, so the grid can reuse their compositions.
     */
    override fun invoke(item: Any?): Any? = null
}
