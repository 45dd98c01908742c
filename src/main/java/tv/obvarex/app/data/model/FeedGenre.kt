/*
 * Holds one genre's id, title and poster, each of which may be null.
 */
package tv.obvarex.app.data.model

data class FeedGenre(
    val id: Long?,
    val title: String?,
    val poster: String?
)
