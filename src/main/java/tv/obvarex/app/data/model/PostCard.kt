/*
 * Has the same four nullable fields as LatestSeriesCountriesPosts but lacks the @Serializable
 * annotation.
 */
package tv.obvarex.app.data.model

data class PostCard(val id: Long?, val name: String?, val poster: String?, val slug: String?)
