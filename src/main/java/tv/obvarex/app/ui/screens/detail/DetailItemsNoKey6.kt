package tv.obvarex.app.ui.screens.detail

/**
 * Key selector that ignores its argument and always returns null.
 */
object DetailItemsNoKey6 : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
