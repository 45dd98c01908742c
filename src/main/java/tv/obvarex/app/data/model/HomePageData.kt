/*
 * Bundles the home page sections, leaving user_list as an untyped Gson JsonElement whose shape is
 * not fixed here.
 */
package tv.obvarex.app.data.model

import com.google.gson.JsonElement

data class HomePageData(
    val slider: List<Slider>?,
    val latest_movies: List<LatestMovies>?,
    val latest_series: List<LatestSeries>?,
    val continue_watching: List<ContinueWatchingItem>?,
    val user_list: JsonElement?,
)
