/*
 * Holds one post entry with a nullable id, name, poster and slug, serializable through
 * kotlinx.serialization.
 */
package tv.obvarex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LatestSeriesCountriesPosts(
    val id: Long?,
    val name: String?,
    val poster: String?,
    val slug: String?
)
