package tv.obvarex.app.ui.screens.detail

/**
 * Key selector that returns null for every item, whatever is passed.
 */
object DetailItemsNoKey5 : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
