package tv.ixbenix.app.data.model.notification

import w6.i_2
import w6.l_2

/**
 * id and link have no defaults, so the adapter rejects payloads without them. isRead stays null
 * rather than false when absent.
 */
@l_2(generateAdapter = true)
data class Notification(
    @i_2(name = "id") val id: Int,
    @i_2(name = "icon_type") val type: String = "",
    @i_2(name = "title") val title: String = "",
    @i_2(name = "description") val description: String = "",
    @i_2(name = "date") val date: String = "",
    @i_2(name = "poster") val image: String? = null,
    @i_2(name = "show_follow_request_buttons") val showFollowRequestButtons: Boolean = false,
    @i_2(name = "open_link") val link: NotificationLink,
    @i_2(name = "from_username") val fromUsername: String? = null,
    @i_2(name = "is_read") val isRead: Boolean? = null,
    @i_2(name = "show_follow_back_button") val showFollowBackButton: Boolean = false,
    @i_2(name = "poster_is_avatar") val posterIsAvatar: Boolean = false
)
