/*
 * Builds a lazy-list key for each index from that index and its Slider.
 */
package tv.obvarex.app.view

import tv.obvarex.app.data.model.Slider

internal class ImmersiveListItemKey(
    private val key: (Int, Slider) -> Any,
    private val items: List<Slider>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
