package tv.obvarex.app.ui.screens.player

/**
 * Which media-transport stack serves the stream. Playback starts on [DEFAULT]; after a
 * DNS or connection failure there, the item is rebuilt on [OKHTTP], resuming at the
 * failure position.
 */
enum class Transport { DEFAULT, OKHTTP }
