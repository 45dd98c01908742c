/*
 * Maps key-down events on the player screen to playback, seeking, episode switching, back and
 * options actions, working on an ExoPlayer, a PlayerViewModel and Compose state holders shared
 * with the caller. Nothing is handled while options are open or a fault is set, and D-pad or
 * select keys are ignored unless the video surface is focused. Matched keys either call
 * togglePlay, seekBy, playNext or openOptions with the relevant shared state, or write that state
 * directly. They then return true to consume the event, while any other key returns false.
 */
package tv.obvarex.app.ui.screens.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer
import tv.obvarex.app.view.PlayerViewModel

internal class PlayerKeyHandler(
    private val exoPlayer: ExoPlayer,
    private val previousEpisode: Int?,
    private val slug: String,
    private val viewModel: PlayerViewModel,
    private val onBack: () -> Unit,
    private val optionsOpen: MutableState<Boolean>,
    private val fault: MutableState<PlayerFault?>,
    private val surfaceFocused: MutableState<Boolean>,
    private val upNextVisible: MutableState<Boolean>,
    private val nextEpisode: Int?,
    private val autoNextCountdown: MutableIntState,
    private val ended: MutableState<Boolean>,
    private val controlsVisible: MutableState<Boolean>,
    private val lastSeekAt: MutableLongState,
    private val seekStreak: MutableIntState,
    private val seekDeltaMs: MutableLongState,
    private val seekShownAt: MutableLongState,
    private val wantActionsFocus: MutableState<Boolean>,
    private val optionsStart: MutableState<OptionCategory?>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down acts; key-up events are returned unconsumed so a single press is not
        // handled twice.
        if (event.type != KeyEventType.KeyDown) return false
        // Overlays handle their own keys.
        if (optionsOpen.value || fault.value != null) return false
        // D-pad and select keys only act while the video surface holds focus.
        if (
            event.key in
                listOf(
                    Key.DirectionCenter,
                    Key.Enter,
                    Key.NumPadEnter,
                    Key.DirectionLeft,
                    Key.DirectionRight,
                    Key.DirectionUp,
                    Key.DirectionDown,
                ) &&
            !surfaceFocused.value
        ) {
            // Returning false leaves the key unconsumed for whatever element holds focus instead.
            return false
        }
        when (event.key) {
            // While the Up Next card is up, select = play the next episode, not pause.
            Key.DirectionCenter,
            Key.Enter,
            Key.NumPadEnter,
            ->
                if (upNextVisible.value) {
                    playNext(nextEpisode, viewModel, slug, autoNextCountdown, upNextVisible)
                } else {
                    togglePlay(exoPlayer, ended, autoNextCountdown, controlsVisible)
                }
            Key.MediaPlayPause -> togglePlay(exoPlayer, ended, autoNextCountdown, controlsVisible)
            // MediaPlay and MediaPause toggle only when the player is in the opposite state, so
            // repeated presses change nothing but are still consumed.
            Key.MediaPlay -> if (!exoPlayer.isPlaying) {
                togglePlay(exoPlayer, ended, autoNextCountdown, controlsVisible)
            }
            Key.MediaPause -> if (exoPlayer.isPlaying) {
                togglePlay(exoPlayer, ended, autoNextCountdown, controlsVisible)
            }
            // Left and rewind pass -1, right and fast-forward pass 1 as the last seekBy argument;
            // both directions share the same streak, delta and timing state.
            Key.DirectionLeft, Key.MediaRewind -> seekBy(exoPlayer, lastSeekAt, seekStreak, seekDeltaMs, seekShownAt, ended, autoNextCountdown, controlsVisible, -1)
            Key.DirectionRight, Key.MediaFastForward -> seekBy(exoPlayer, lastSeekAt, seekStreak, seekDeltaMs, seekShownAt, ended, autoNextCountdown, controlsVisible, 1)
            Key.MediaNext -> playNext(nextEpisode, viewModel, slug, autoNextCountdown, upNextVisible)
            // A blank slug also falls back to restarting, even when a previous episode number
            // exists.
            Key.MediaPrevious -> if (previousEpisode != null && slug.isNotBlank()) {
                viewModel.load(slug, previousEpisode)
            } else {
                exoPlayer.seekTo(0) // no previous episode: restart the current one
            }
            Key.MediaStop -> onBack()
            // Down shows the controls and raises wantActionsFocus for whatever observes it,
            // without moving focus here.
            Key.DirectionDown -> {
                controlsVisible.value = true
                wantActionsFocus.value = true
            }
            // Up and Menu share one path into openOptions, which receives optionsStart,
            // optionsOpen and controlsVisible.
            Key.DirectionUp, Key.Menu -> openOptions(optionsStart, optionsOpen, controlsVisible)
            else -> return false
        }
        return true
    }
}
