/*
 * A content-type function that ignores its item and always returns null.
 */
package tv.obvarex.app.ui.screens.archive

object GridNullContentType : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
