/*
 * Wraps a single nullable timestamp, kept as a raw string.
 */
package tv.obvarex.app.data.model

data class StreamLog(
    val timestamp: String?,
)
