/*
 * Holds a titled movies section that is split into per-country groups.
 */
package tv.obvarex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LatestMovies(
    val countries: List<LatestMoviesCountries>?,
    val title: String?
) {
    /**
     * Returns the first country group, or null when countries is null or empty.
     */
    val mainCountry: LatestMoviesCountries?
        get() = countries?.firstOrNull()
}
