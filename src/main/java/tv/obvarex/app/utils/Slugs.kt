package tv.obvarex.app.utils

/**
 * Pure helpers for turning API paths into navigable slugs (no framework deps →
 * unit-testable).
 */
object Slugs {

    /**
     * "https://site.example/posts/my-great-drama" -> "my-great-drama"
     * Works for full website URLs (split on "/posts/").
     */
    fun fromPostPath(path: String?): String {
        val p = path ?: ""
        return p.substringAfterLast("/posts/").trim()
    }

    /**
     * "…/watch/my-great-drama/3" -> ("my-great-drama", 3)
     * "…/watch/my-great-drama"   -> ("my-great-drama", null)
     * Returns (slug, episodeNumber?) — episode number is null when the last
     * segment isn't an integer.
     */
    fun fromWatchPath(path: String?): Pair<String, Int?> {
        val tail = (path ?: "").substringAfter("/watch/").trim()
        if (tail.isEmpty()) return "" to null
        val last = tail.substringAfterLast('/')
        val lastInt = last.toIntOrNull()
        return if (lastInt != null) {
            tail.substringBeforeLast('/') to lastInt
        } else {
            tail to null
        }
    }
}
