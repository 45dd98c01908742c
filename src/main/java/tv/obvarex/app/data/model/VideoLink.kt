package tv.obvarex.app.data.model

/**
 * Height fallback: "1440p" gives 1440; a null name, no digits, or a number too large for Int gives
 * 0.
 */
data class VideoLink(
    val id: Long?,
    val quality_id: Int?,
    val quality_name: String?,
    val size: Long?,
    val is_softsub: Boolean?,
    val is_hardsub: Boolean?,
    val link: String?
) {
    // Known quality ids map to fixed heights; otherwise the digits of the quality name are used.
    val height: Int get() = when (quality_id) {
        5 -> 1080
        4 -> 720
        3 -> 540
        2 -> 480
        1 -> 360
        else -> quality_name?.filter { it.isDigit() }?.toIntOrNull() ?: 0
    }
}
