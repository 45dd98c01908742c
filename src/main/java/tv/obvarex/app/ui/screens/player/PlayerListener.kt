/*
 * Turns ExoPlayer callbacks into Compose state updates and progress reports for the player screen.
 * Playing and buffering flags are copied into state. A user pause calls reportPosition. The end of
 * playback logs the episode as done once and sets up the auto-next countdown. Every error is
 * reported first and then handled in a fixed order: transport switch, quality step-down, limited
 * retry, and finally a visible fault. The retry counter and notice are shared with
 * onPlaybackStateChanged, which clears both when playback reaches READY.
 */
package tv.obvarex.app.ui.screens.player

import android.net.Uri
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import tv.obvarex.app.data.local.PlayerPrefs
import tv.obvarex.app.data.model.StreamResponse
import tv.obvarex.app.data.model.VideoLink
import tv.obvarex.app.utils.ConvertNumbers
import tv.obvarex.app.utils.ErrorText
import tv.obvarex.app.view.HomeViewModel
import tv.obvarex.app.view.PlayerViewModel

/**
 * The listener keeps no values of its own; every field is either a Compose state the screen reads
 * or a collaborator it calls, so the caller must pass the same state instances the UI renders.
 */
internal class PlayerListener(
    private val isPlayingState: MutableState<Boolean>,
    private val everPlayedState: MutableState<Boolean>,
    private val response: StreamResponse,
    private val exoPlayer: ExoPlayer,
    private val viewModel: PlayerViewModel,
    private val loggedDoneState: MutableState<Boolean>,
    private val creditsReachedState: MutableState<Boolean>,
    private val homeViewModel: HomeViewModel,
    private val nextEpisode: Int?,
    private val isBufferingState: MutableState<Boolean>,
    private val autoRetriesState: MutableIntState,
    private val noticeState: MutableState<String?>,
    private val endedState: MutableState<Boolean>,
    private val autoNextState: MutableState<Boolean>,
    private val autoNextCountdownState: MutableIntState,
    private val controlsVisibleState: MutableState<Boolean>,
    private val qualities: List<VideoLink>,
    private val steppedDown: MutableSet<Int>,
    private val qualityIndexState: MutableIntState,
    private val transportState: MutableState<Transport>,
    private val pendingStartMsState: MutableLongState,
    private val prefs: PlayerPrefs,
    private val faultState: MutableState<PlayerFault?>,
    private val subtitleUrl: String,
    private val subtitleOnState: MutableState<Boolean>,
    private val speedState: MutableFloatState,
) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        isPlayingState.value = isPlaying
        if (isPlaying) {
            // This listener only ever sets the flag to true, so it records that playback started
            // at least once.
            everPlayedState.value = true
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        // Only an explicit user pause reports the position; pauses for any other reason, such as
        // reaching the end of media, are ignored here.
        if (!playWhenReady && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST) {
            reportPosition(
                response = response,
                player = exoPlayer,
                viewModel = viewModel,
                loggedDone = loggedDoneState,
                everStarted = everPlayedState,
                creditsReached = creditsReachedState,
                homeViewModel = homeViewModel,
            )
        }
    }


    override fun onPlaybackStateChanged(playbackState: Int) {
        // This is set on every state change, so the buffering flag clears as soon as the player
        // leaves BUFFERING.
        isBufferingState.value = playbackState == Player.STATE_BUFFERING
        if (playbackState == Player.STATE_READY) {
            // Reaching READY means the last recovery worked, so the retry budget used in
            // onPlayerError goes back to two and any recovery notice is cleared.
            autoRetriesState.intValue = 0
            noticeState.value = null
        }
        if (playbackState == Player.STATE_ENDED) {
            endedState.value = true
            // This guard stops a repeated ENDED callback from logging completion twice.
            if (!loggedDoneState.value) {
                loggedDoneState.value = true
                // Duration is negative (C.TIME_UNSET) when unknown, hence the clamp; for example,
                // 1,425,600 ms is logged as 1425 s.
                response.episode_id?.let { episodeId ->
                    viewModel.logProgress(
                        episodeId = episodeId,
                        timestampSeconds = (exoPlayer.duration / 1000).coerceAtLeast(0L),
                        isDone = true,
                    )
                }
            }
            // 10 starts a countdown only when auto-next is on and a next episode exists; -1 means
            // no countdown.
            autoNextCountdownState.intValue =
                if (autoNextState.value && nextEpisode != null) 10 else -1
            controlsVisibleState.value = true
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // root is the deepest cause, used for the DNS, timeout and IO checks, while httpCode takes
        // the first InvalidResponseCodeException at any depth, so a wrapped HTTP status is still
        // found.
        val root = generateSequence<Throwable>(error) { it.cause }.last()
        val httpCode = generateSequence<Throwable>(error) { it.cause }
            .filterIsInstance<HttpDataSource.InvalidResponseCodeException>()
            .firstOrNull()?.responseCode
        // getOrNull leaves current null for an out-of-range index, and the report below then goes
        // out with null link fields.
        val current = qualities.getOrNull(qualityIndexState.intValue)

        // Report which tier failed and how, before any recovery.
        val failedHost = runCatching { Uri.parse(current?.link).host }.getOrNull()
        // This is sent for every error, including ones the recovery below will hide; the position
        // is in whole seconds.
        viewModel.reportPlayerError(
            episodeId = response.episode_id,
            linkId = current?.id,
            quality = current?.quality_name,
            host = failedHost,
            stage = "play",
            error = error.errorCodeName,
            detail = ErrorText.tag(error),
            httpCode = httpCode,
            transport = transportState.value.name.lowercase(),
            positionSec = exoPlayer.currentPosition / 1000,
        )

        val isDns = root is UnknownHostException
        val isTimeout = root is SocketTimeoutException ||
            error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
        val isConnectionFailed = error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
        // These codes mean the device cannot decode this tier, and the step-down branch treats
        // them the same as an HTTP failure.
        val decoderFail = error.errorCode in setOf(
            PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
            PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED,
            PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES,
            PlaybackException.ERROR_CODE_DECODING_FAILED,
            PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED,
        )

        // ── DNS or connection failure on the default transport ──
        // Switch this tier to the OkHttp transport and resume at the failure position.
        if ((isDns || isConnectionFailed) && transportState.value == Transport.DEFAULT) {
            // Only the resume point and transportState change here; the player itself is not
            // touched. Once on OKHTTP this branch is skipped, so a later DNS or connection failure
            // falls through to the step-down and retry branches.
            pendingStartMsState.value = exoPlayer.currentPosition.coerceAtLeast(0L)
            noticeState.value = "اتصال به سرور فایل برقرار نشد؛ تلاش از مسیر جایگزین…"
            transportState.value = Transport.OKHTTP
            return
        }

        // ── HTTP error or decoder refusal → step down a tier, once per rung ──
        val lower = qualityIndexState.intValue + 1
        // The next tier is index + 1. For example, with three tiers at index 0, lower is 1 and is
        // allowed unless 1 is already in steppedDown. At index 2, lower is 3 and no step-down is
        // possible.
        val canStepDown = lower < qualities.size && lower !in steppedDown
        if ((httpCode != null || decoderFail) && canStepDown) {
            // The tier being left is recorded, not the target.
            steppedDown.add(qualityIndexState.intValue)
            noticeState.value = "کیفیت ${qualities[lower].quality_name} انتخاب شد"
            switchQuality(
                qualities = qualities,
                target = lower,
                player = exoPlayer,
                prefs = prefs,
                qualityIndexState = qualityIndexState,
                faultState = faultState,
                subtitleUrl = subtitleUrl,
                subtitleOnState = subtitleOnState,
                speedState = speedState,
                persist = false,
            )
            return
        }

        // ── Transient network: quick retry at the current position, up to 2× ──
        if ((isTimeout || isConnectionFailed || root is IOException) && autoRetriesState.intValue < 2) {
            autoRetriesState.intValue += 1
            noticeState.value = "اتصال قطع شد؛ تلاش دوباره (${ConvertNumbers.convertToPersianDigits(autoRetriesState.intValue.toString())})…"
            val resume = exoPlayer.currentPosition.coerceAtLeast(0L)
            // The media item is rebuilt on the current tier and prepared at the failure position
            // instead of restarting from zero.
            exoPlayer.setMediaItem(buildMediaItem(subtitleUrl, qualities[qualityIndexState.intValue]), resume)
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
            return
        }

        // ── Nothing left to try: show the fault ──
        noticeState.value = null
        // decoderFail takes priority over httpCode when both apply.
        val label = when {
            decoderFail -> "این تلویزیون نمی\u200cتواند این کیفیت را پخش کند"
            httpCode != null -> "فایل ویدیو در دسترس نیست (کد ${ConvertNumbers.convertToPersianDigits(httpCode.toString())})"
            else -> "پخش ویدیو ممکن نشد"
        }
        // canLowerQuality only checks that a lower index exists and ignores steppedDown.
        faultState.value = PlayerFault(
            message = label,
            detail = ErrorText.forThrowable(root),
            canLowerQuality = (qualityIndexState.intValue + 1) < qualities.size,
        )
        // Controls are hidden for a fault, whereas ENDED shows them.
        controlsVisibleState.value = false
    }
}
