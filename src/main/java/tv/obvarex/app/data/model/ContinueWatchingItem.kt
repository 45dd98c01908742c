package tv.obvarex.app.data.model

data class ContinueWatchingItem(
    val post_id: Long?,
    val episode_id: Long?,
    val updated_at: Long?,
    val episode_number: Int?,
    val duration: Long?,
    val timestamp: Long?,
    val name_fa: String?,
    val slug: String?,
    val poster: String?,
) {
    /** Progress percentage (0..100), or null when duration or timestamp is unknown or duration is not positive. */
    val progressPercent: Int?
        get() {
            val d = duration ?: return null
            val t = timestamp ?: return null
            // This guards against dividing by zero and against negative durations.
            if (d <= 0) return null
            // For example, timestamp 450 and duration 1800 give 25; a timestamp past the duration
            // clamps to 100.
            return ((t.toFloat() / d) * 100f).toInt().coerceIn(0, 100)
        }
}
