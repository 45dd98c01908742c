/*
 * Groups four nullable lists of UserListCard, so each list may be null rather than empty.
 */
package tv.obvarex.app.data.model

data class UserLists(
    val is_watching: List<UserListCard>?,
    val is_ended: List<UserListCard>?,
    val is_soon: List<UserListCard>?,
    val is_dropped: List<UserListCard>?,
)
