/*
 * Describes one episode by id, number, seen flag, poster and slug, all nullable.
 */
package tv.obvarex.app.data.model

data class Episode(
    val id: Long?,
    val episode_number: Int?,
    val is_seen: Boolean?,
    val episode_poster: String?,
    val slug: String?,
)
