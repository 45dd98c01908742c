/*
 * JSON model for one notification, read and written by NotificationJsonAdapter, which maps
 * snake_case keys such as icon_type and open_link to these properties.
 */
package tv.ixbenix.app.data.model.notification

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only id and link lack defaults, so a JSON object missing either key fails to parse; every other
 * absent key takes the default shown.
 */
@JsonClass(generateAdapter = true)
data class Notification(
    @Json(name = "id") val id: Int,
    @Json(name = "icon_type") val type: String = "",
    @Json(name = "title") val title: String = "",
    @Json(name = "description") val description: String = "",
    @Json(name = "date") val date: String = "",
    @Json(name = "poster") val image: String? = null,
    @Json(name = "show_follow_request_buttons") val showFollowRequestButtons: Boolean = false,
    @Json(name = "open_link") val link: NotificationLink,
    @Json(name = "from_username") val fromUsername: String? = null,
    @Json(name = "is_read") val isRead: Boolean? = null,
    @Json(name = "show_follow_back_button") val showFollowBackButton: Boolean = false,
    @Json(name = "poster_is_avatar") val posterIsAvatar: Boolean = false
)
