package tv.obvarex.app.view

import tv.obvarex.app.data.model.Slider

/**
 * A null type is returned for every index, so all items share one content type.
 */
internal class ImmersiveListContentType(
    private val items: List<Slider>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is looked up, but no content type is assigned.
        items[index]
        return null
    }
}
