/*
 * Adapts a per-genre key function into a lookup by list index.
 */
package tv.obvarex.app.ui.screens.home

import tv.obvarex.app.data.model.FeedGenre

class GenreRowKey(private val key: (FeedGenre) -> Any, private val items: List<FeedGenre>) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
