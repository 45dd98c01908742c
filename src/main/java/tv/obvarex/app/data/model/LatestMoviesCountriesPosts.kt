/*
 * Holds one movie entry's id, name, poster and slug, each of which may be null.
 */
package tv.obvarex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LatestMoviesCountriesPosts(
    val id: Long?,
    val name: String?,
    val poster: String?,
    val slug: String?
)
