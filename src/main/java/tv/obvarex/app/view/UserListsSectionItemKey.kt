/*
 * Builds a lazy-list key for each index from that index and its UserListCard.
 */
package tv.obvarex.app.view

import tv.obvarex.app.data.model.UserListCard

internal class UserListsSectionItemKey(
    private val key: (Int, UserListCard) -> Any,
    private val items: List<UserListCard>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
