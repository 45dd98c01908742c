/*
 * Reports whether to keep trying, plus an optional message and session string.
 */
package tv.obvarex.app.data.model

data class BarcodeCheckResponse(
    val keep_trying: Boolean?,
    val message: String?,
    val session: String?,
)
