/*
 * Content-type function that returns null for every continue-watching item, so none are
 * distinguished.
 */
package tv.obvarex.app.ui.screens.home

import tv.obvarex.app.data.model.ContinueWatchingItem

object ContinueRowNoContentType : (ContinueWatchingItem) -> Nothing? {
  override fun invoke(item: ContinueWatchingItem): Nothing? = null
}
