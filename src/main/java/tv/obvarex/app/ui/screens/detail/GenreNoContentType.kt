package tv.obvarex.app.ui.screens.detail

import tv.obvarex.app.data.model.Genre

/**
 * Always returns null, so all genre chips share one content type.
 */
object GenreNoContentType : (Genre) -> Nothing? {
    override fun invoke(item: Genre): Nothing? {
        return null
    }
}
