/*
 * Wraps a per-genre content-type function as an index lookup into the genre list.
 */
package tv.obvarex.app.ui.screens.home

import tv.obvarex.app.data.model.FeedGenre

class GenreRowContentType(private val contentType: (FeedGenre) -> Any?, private val items: List<FeedGenre>) :
  (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
