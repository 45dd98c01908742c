/*
 * Holds a user's profile fields, all nullable, including premium status and days until premium
 * expires.
 */
package tv.obvarex.app.data.model

data class UserProfile(
    val id: Long?,
    val global_name: String?,
    val username: String?,
    val display_name: String?,
    val global_username: String?,
    val profile_picture_url: String?,
    val profile_picture_id: String?,
    val is_premium: Boolean?,
    val days_till_premium_expire: Long?
)
