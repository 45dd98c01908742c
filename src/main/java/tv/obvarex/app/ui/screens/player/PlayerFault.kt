/*
 * Holds one playback fault: a message, an optional detail that may be null, and a canLowerQuality
 * flag.
 */
package tv.obvarex.app.ui.screens.player

internal data class PlayerFault(val message: String, val detail: String?, val canLowerQuality: Boolean)
