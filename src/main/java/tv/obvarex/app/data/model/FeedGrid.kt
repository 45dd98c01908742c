/*
 * Holds a titled, typed list of user cards and a flag saying whether more exist.
 */
package tv.obvarex.app.data.model

data class FeedGrid(
    val title: String?,
    val have_more: Boolean?,
    val type_id: Long?,
    val posts: List<UserListCard>?
)
