/*
 * Holds one card entry for a user list; every field may be null.
 */
package tv.obvarex.app.data.model

data class UserListCard(
    val id: Long?,
    val name: String?,
    val poster: String?,
    val slug: String?,
)
