/*
 * Loads a trailer by id through the view model, then plays it full-screen, shows an error with
 * retry and back actions, or shows a spinner while waiting. TrailerPlayer creates one ExoPlayer
 * per trailer and releases it when the trailer changes or the screen leaves composition. A player
 * listener copies playWhenReady into local state, and that state shows a dimmed overlay with the
 * title while paused. Key events on the focused video surface toggle playback, and focus is
 * requested once after composition.
 */
package tv.obvarex.app.ui.screens.player

import android.view.SurfaceView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.Text
import org.koin.compose.viewmodel.koinViewModel
import tv.obvarex.app.data.model.TrailerResponse
import tv.obvarex.app.ui.components.ErrorRetry
import tv.obvarex.app.ui.theme.buttonSelectedColor
import tv.obvarex.app.ui.theme.white
import tv.obvarex.app.utils.ErrorText
import tv.obvarex.app.utils.NetworkState
import tv.obvarex.app.utils.customFont
import tv.obvarex.app.view.TrailerViewModel

@Composable
fun TrailerScreen(trailerId: Long, onBack: () -> Unit, viewModel: TrailerViewModel = koinViewModel()) {
    // Keyed on trailerId, so a new id reloads and recomposition alone does not.
    LaunchedEffect(trailerId) { viewModel.load(trailerId) }
    val state by viewModel.state.collectAsState()
    BackHandler(onBack = onBack)
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Copied into a local val so the is-checks below can smart-cast the delegated state.
        val current = state
        when {
            // A success whose link is null or blank falls through to the error branch instead of
            // playing.
            current is NetworkState.Success && !current.data.link.isNullOrBlank() -> TrailerPlayer(current.data)
            // Failure shows the throwable's text; a success reaching here has no link, so the
            // fallback message says there is no trailer.
            current is NetworkState.Success || current is NetworkState.Failure -> ErrorRetry(
                "تریلر پخش نشد",
                (current as? NetworkState.Failure)?.let { ErrorText.forThrowable(it.throwable) } ?: "برای این عنوان تریلری نیست",
                onRetry = { viewModel.load(trailerId) },
                secondaryLabel = "بازگشت",
                onSecondary = onBack,
            )
            else -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = buttonSelectedColor)
        }
    }
}

@Composable
private fun TrailerPlayer(trailer: TrailerResponse) {
    val context = LocalContext.current
    // Keyed on trailer, so a new trailer gets a new player, and the DisposableEffect keyed on that
    // player releases the old one.
    val player = remember(trailer) { ExoPlayer.Builder(context).build() }
    // Whether the trailer is meant to play; false once the user pauses it.
    val playing = remember { mutableStateOf(true) }
    val focus = remember { FocusRequester() }
    // The listener is added before playWhenReady is set, so the initial value already reaches the
    // overlay state.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            // Follows playWhenReady rather than isPlaying, so buffering does not bring up the
            // paused overlay.
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) { playing.value = playWhenReady }
        }
        player.addListener(listener)
        // The caller only reaches here with a non-blank link, so orEmpty only satisfies the
        // nullable type.
        player.setMediaItem(MediaItem.fromUri(trailer.link.orEmpty()))
        player.prepare()
        player.playWhenReady = true
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }
    // The update block attaches the player to the surface each time the view updates.
    AndroidView(
        factory = { SurfaceView(it) },
        update = { player.setVideoSurfaceView(it) },
        modifier = Modifier.fillMaxSize().focusRequester(focus).onKeyEvent { event ->
            if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
            when (event.key) {
                // Center, Enter and play/pause toggle on isPlaying and consume the key; unlisted
                // keys return false so they propagate.
                Key.DirectionCenter, Key.Enter, Key.MediaPlayPause -> { if (player.isPlaying) player.pause() else player.play(); true }
                Key.MediaPlay -> { player.play(); true }
                Key.MediaPause -> { player.pause(); true }
                else -> false
            }
        }.focusable(),
    )
    // The name shows over the picture while the trailer is paused.
    if (!playing.value) {
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f))) {
            Text(
                trailer.name_fa ?: trailer.name.orEmpty(),
                modifier = Modifier.align(Alignment.BottomStart).padding(48.dp),
                color = white,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = customFont,
            )
        }
    }
    // runCatching keeps a failed focus request from crashing the screen; without focus the key
    // handler gets no events.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
}
