/*
 * Holds one linked title, where only slug is required and the name, poster and relation fields may
 * be null.
 */
package tv.obvarex.app.data.model

data class RelatedTitle(
    val name: String?,
    val poster: String?,
    val slug: String,
    val relation: String?,
)
