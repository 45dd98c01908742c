package tv.obvarex.app.ui.screens.detail

import tv.obvarex.app.data.model.Genre

class GenreItemKey(
    private val key: Function1<@ParameterName(name = "it") Genre, Any>,
    private val items: List<Genre>
) : Function1<Int, Any> {
    /**
     * Turns a lazy-list index into the key of that genre; an index outside items throws.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(items.get(index));
    }
}
