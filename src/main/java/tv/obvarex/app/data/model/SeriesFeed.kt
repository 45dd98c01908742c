/*
 * Bundles genre and grid lists, either of which may be null.
 */
package tv.obvarex.app.data.model

data class SeriesFeed(
    val genres: List<FeedGenre>?,
    val grids: List<FeedGrid>?,
)
