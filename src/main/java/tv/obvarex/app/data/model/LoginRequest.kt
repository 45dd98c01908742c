/*
 * Pairs a login value with a password; neither field may be null.
 */
package tv.obvarex.app.data.model

data class LoginRequest(val login: String, val password: String)
