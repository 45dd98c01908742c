/*
 * Content-type function returning null for every genre, so no genre is distinguished.
 */
package tv.obvarex.app.ui.screens.home

import tv.obvarex.app.data.model.FeedGenre

object GenreRowNoContentType : (FeedGenre) -> Nothing? {
  override fun invoke(item: FeedGenre): Nothing? = null
}
