package tv.obvarex.app.ui.screens.home

import tv.obvarex.app.data.model.Slider

/**
 * All hero slides share a single content type, null.
 */
class HeroIndexedContentType(private val items: List<Slider>) :
  (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    // The item is still read, so an out-of-range index fails as before
    items[index]
    return null
  }
}
