package tv.obvarex.app.ui.screens.detail

import tv.obvarex.app.data.model.Genre

class GenreContentType(
    private val contentType: Function1<@ParameterName(name = "it") Genre, Any?>,
    private val items: List<Genre>
) : Function1<Int, Any?> {
    /**
     * Turns a lazy-list index into the content type of that genre; an index outside items throws.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index));
    }
}
