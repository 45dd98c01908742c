/*
 * Turns a per-item key function into an index lookup over the continue-watching list.
 */
package tv.obvarex.app.ui.screens.home

import tv.obvarex.app.data.model.ContinueWatchingItem

class ContinueRowKey(private val key: (ContinueWatchingItem) -> Any, private val items: List<ContinueWatchingItem>) :
  (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
