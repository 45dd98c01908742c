/*
 * Ends a player session when its Compose effect is disposed. A last position report is sent with
 * forceFlush set, and only then is the player released. The order matters because reportPosition
 * is handed the player, which must still be live when it runs.
 */
package tv.obvarex.app.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import tv.obvarex.app.data.model.StreamResponse
import tv.obvarex.app.view.HomeViewModel
import tv.obvarex.app.view.PlayerViewModel

internal class ReportOnDispose(
    private val exoPlayer: ExoPlayer,
    private val response: StreamResponse,
    private val viewModel: PlayerViewModel,
    private val loggedDoneState: MutableState<Boolean>,
    private val everPlayedState: MutableState<Boolean>,
    private val creditsReachedState: MutableState<Boolean>,
    private val homeViewModel: HomeViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        // Final position report, then release the player.
        reportPosition(
            response = response,
            player = exoPlayer,
            viewModel = viewModel,
            loggedDone = loggedDoneState,
            everStarted = everPlayedState,
            creditsReached = creditsReachedState,
            homeViewModel = homeViewModel,
            forceFlush = true,
        )
        // A released ExoPlayer cannot be reused, so nothing may touch this instance after dispose
        // has run.
        exoPlayer.release()
    }
}
