/*
 * Builds a slider key from both index and slide, looked up by position.
 */
package tv.obvarex.app.ui.screens.home

import tv.obvarex.app.data.model.Slider

class HeroIndexedKey(private val key: (Int, Slider) -> Any, private val items: List<Slider>) :
  (Int) -> Any {
  override fun invoke(index: Int): Any = key(index, items[index])
}
