/*
 * Turns a per-item content-type function into an index lookup over the given continue-watching
 * list.
 */
package tv.obvarex.app.ui.screens.home

import tv.obvarex.app.data.model.ContinueWatchingItem

class ContinueRowContentType(private val contentType: (ContinueWatchingItem) -> Any?, private val items: List<ContinueWatchingItem>) :
  (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
