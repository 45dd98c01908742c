/*
 * Keeps up to eight recent search terms, newest first, as one preference string joined by a
 * control character. Re-adding a term that matches an existing one, ignoring case, moves it to the
 * front.
 */
package tv.obvarex.app.data.local

import android.content.Context
import android.content.SharedPreferences

class SearchHistory(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun all(): List<String> {
        val raw = prefs.getString(KEY_TERMS, null).orEmpty()
        // An empty stored value splits into one blank piece, which this filter drops, so an empty
        // history returns an empty list.
        return raw.split(SEPARATOR).filter { it.isNotBlank() }
    }

    fun add(term: String) {
        val cleaned = term.trim()
        // Terms shorter than two characters after trimming are ignored.
        if (cleaned.length < 2) return
        val updated = listOf(cleaned) + all().filterNot { it.equals(cleaned, ignoreCase = true) }
        prefs.edit()
            .putString(KEY_TERMS, updated.take(MAX_TERMS).joinToString(SEPARATOR))
            .apply()
    }

    fun clear() {
        prefs.edit().remove(KEY_TERMS).apply()
    }

    companion object {
        private const val PREFS_NAME = "ixbenix_tv_search"
        private const val KEY_TERMS = "recent_terms"
        private const val MAX_TERMS = 8
        private const val SEPARATOR = "\u001F"
    }
}
