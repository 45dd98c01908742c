/*
 * Holds one country's id, name and movie posts within a movies section.
 */
package tv.obvarex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LatestMoviesCountries(
    val id: Long?,
    val name: String?,
    val posts: List<LatestMoviesCountriesPosts>?
)
