/*
 * Removes the given listener from the player when the Compose effect leaves composition, so
 * callbacks stop reaching discarded screen state.
 */
package tv.obvarex.app.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class RemoveListenerOnDispose(
    private val exoPlayer: ExoPlayer,
    private val listener: Player.Listener,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
    }
}
