/*
 * Holds a titled series section that is split into per-country groups.
 */
package tv.obvarex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LatestSeries(
    val countries: List<LatestSeriesCountries>?,
    val title: String?
)
