/*
 * Stores the member session token in private SharedPreferences. A blank stored value counts as no
 * token, so isLoggedIn gives the same answer as getToken.
 */
package tv.obvarex.app.data.local

import android.content.Context
import android.content.SharedPreferences

/**
 * Holds the member session token. Null means no member is signed in.
 */
class SessionManager(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)?.takeIf { it.isNotBlank() }

    fun isLoggedIn(): Boolean = getToken() != null

    /**
     * apply writes to disk in the background, but a later getToken in the same process already
     * sees the new value.
     */
    fun setToken(token: String) {
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    fun clear() {
        prefs.edit().remove(KEY_TOKEN).apply()
    }

    companion object {
        private const val PREFS_NAME = "ixbenix_tv_session"
        private const val KEY_TOKEN = "session_token"
    }
}
