/*
 * Describes one cast member by name, poster and slug, all nullable.
 */
package tv.obvarex.app.data.model

data class CastMember(
    val name: String?,
    val poster: String?,
    val slug: String?,
)
