/*
 * Pairs two nullable strings, a session value and a message.
 */
package tv.obvarex.app.data.model

data class SessionResponse(
    val session: String?,
    val message: String?,
)
