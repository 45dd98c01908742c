/*
 * Holds one country's series posts, with a type id and a flag saying whether more posts exist.
 */
package tv.obvarex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LatestSeriesCountries(
    val have_more: Boolean?,
    val id: Long?,
    val name: String?,
    val posts: List<LatestSeriesCountriesPosts>?,
    val type_id: Long?
)
