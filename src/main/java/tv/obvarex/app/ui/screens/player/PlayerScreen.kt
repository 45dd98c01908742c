/*
 * Plays one episode with a Media3 ExoPlayer on a TV screen. PlayerScreen loads the stream for a
 * slug and episode and hands a successful response to EpisodePlayer. EpisodePlayer sorts the links
 * into quality tiers, picks a start tier from PlayerPrefs, builds a player and keeps playback
 * state in remembered holders that a player listener, a key handler and the on-screen controls all
 * read and write. Top-level helpers such as togglePlay, seekBy, switchQuality and reportPosition
 * take those holders as parameters, so buttons, keys and listener callbacks share one piece of
 * logic for each action. Progress is reported on a timer while playing and through ReportOnDispose
 * for each player, and an options panel changes quality, speed, auto-next and the subtitle look
 * stored in PlayerPrefs.
 */
package tv.obvarex.app.ui.screens.player

import android.net.Uri
import android.view.SurfaceView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import tv.obvarex.app.data.local.PlayerPrefs
import tv.obvarex.app.data.model.StreamResponse
import tv.obvarex.app.data.model.VideoLink
import tv.obvarex.app.network.MediaHttp
import tv.obvarex.app.ui.components.ErrorRetry
import tv.obvarex.app.ui.components.TvButton
import tv.obvarex.app.ui.components.TvButtonStyle
import tv.obvarex.app.ui.components.TvChip
import tv.obvarex.app.ui.components.persianDigits
import tv.obvarex.app.ui.theme.buttonSelectedColor
import tv.obvarex.app.ui.theme.mediumTextColor
import tv.obvarex.app.ui.theme.panelColor
import tv.obvarex.app.ui.theme.white
import tv.obvarex.app.ui.theme.yellowColor
import tv.obvarex.app.utils.ErrorText
import tv.obvarex.app.utils.LocalProvider
import tv.obvarex.app.utils.NetworkState
import tv.obvarex.app.utils.PlaybackRules
import tv.obvarex.app.utils.customFont
import tv.obvarex.app.view.HomeViewModel
import tv.obvarex.app.view.PlayerViewModel

/** Automatic quality: the tier closest to 720p from below. */
private const val AUTO_HEIGHT = 720
/**
 * Idle time before visible controls hide while the video plays; a change to lastInputAt,
 * controlsVisible or isPlaying restarts the wait.
 */
private const val CONTROLS_IDLE_MS = 5_000L
/** Presses closer than this continue a seek streak. */
private const val SEEK_STREAK_MS = 700L
/** While playing, the position is reported at this interval too, not only on pause and exit. */
private const val REPORT_EVERY_MS = 30_000L
/**
 * Cycled by the speed row through next(); the starting speed 1f is one of the entries, so the
 * first step from it goes to 1.25.
 */
private val SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
/**
 * Each entry pairs the label shown in the options row with the font family used for subtitles; the
 * stored subFontIndex selects one.
 */
private val SUB_FONTS = listOf("برنامه" to customFont, "ساده" to FontFamily.SansSerif, "کلاسیک" to FontFamily.Serif)
/**
 * ARGB values passed to Color(Long) for the subtitle text; the colour row steps through them in
 * order.
 */
private val SUB_COLORS = listOf(0xFFFFFFFFL, 0xFFFFEB3BL, 0xFF80DEEAL, 0xFFA5D6A7L)
/**
 * Background colours behind the subtitle text; their alpha is replaced by the chosen opacity when
 * drawn.
 */
private val SUB_BGS = listOf(0xFF000000L, 0xFF1A1624L, 0xFF3A0A6BL)
/**
 * Opacity of the subtitle background, from fully transparent to opaque; shown in the panel as a
 * percentage, so 0.25 reads as 25.
 */
private val SUB_OPACITIES = listOf(0f, 0.25f, 0.5f, 0.75f, 1f)
/**
 * Font size as a fraction of the screen height in dp: on a 540dp-tall screen 0.053 gives about
 * 28.6dp, converted to sp.
 */
private val SUB_SIZES = listOf(0.040f, 0.053f, 0.065f, 0.080f)
/**
 * Extra bottom offset in dp added to the fixed 40dp base, so the last entry puts subtitles 180dp
 * above the bottom edge.
 */
private val SUB_BOTTOMS = listOf(0, 40, 80, 140)

/**
 * The load effect is keyed on slug and episode, so a change of either starts a new load; retry
 * reloads the same pair.
 */
@Composable
fun PlayerScreen(
    slug: String,
    episode: Int,
    onBack: () -> Unit,
    viewModel: PlayerViewModel = koinViewModel(),
) {
    LaunchedEffect(slug, episode) { viewModel.load(slug, episode) }
    val state by viewModel.state.collectAsState()
    BackHandler(onBack = onBack)
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        when (val current = state) {
            is NetworkState.Success -> EpisodePlayer(current.data, slug, viewModel, onBack)
            is NetworkState.Failure -> ErrorRetry(
                "قسمت بارگذاری نشد",
                ErrorText.forThrowable(current.throwable),
                onRetry = { viewModel.load(slug, episode) },
                secondaryLabel = "بازگشت",
                onSecondary = onBack,
            )
            else -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = buttonSelectedColor)
        }
    }
}

/** The episode's links as quality tiers, best first, so the next index is always a step down. */
internal fun qualityTiers(response: StreamResponse): List<VideoLink> =
    response.links.orEmpty().filter { !it.link.isNullOrBlank() }.sortedByDescending { it.height }

/** Index of the preferred tier: the best one not above [preferredHeight] (0 = automatic), else the lowest. */
internal fun startTier(qualities: List<VideoLink>, preferredHeight: Int): Int {
    // With tiers of 1080, 720 and 480, automatic gives 720 and index 1; a preference of 360
    // matches nothing and falls to the last index, 2.
    val wanted = if (preferredHeight == 0) AUTO_HEIGHT else preferredHeight
    // An empty tier list gives index 0, which getOrNull then treats as no tier.
    return qualities.indexOfFirst { it.height <= wanted }.takeIf { it >= 0 } ?: (qualities.size - 1).coerceAtLeast(0)
}

/** The tier's video, with the subtitle side-loaded as a WebVTT or SubRip text track when there is one. */
internal fun buildMediaItem(subtitleUrl: String, link: VideoLink): MediaItem {
    // The video tier is the only media; the subtitle rides along as a side-loaded configuration,
    // not a separate item.
    val builder = MediaItem.Builder().setUri(link.link)
    if (subtitleUrl.isNotBlank()) {
        // The query is cut first, so a URL ending in .SRT?token=x still counts as SubRip; every
        // other URL is treated as WebVTT.
        val mime = if (subtitleUrl.substringBefore('?').endsWith(".srt", ignoreCase = true)) MimeTypes.APPLICATION_SUBRIP else MimeTypes.TEXT_VTT
        builder.setSubtitleConfigurations(
            listOf(
                MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitleUrl))
                    .setMimeType(mime)
                    .setLanguage("fa")
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build(),
            ),
        )
    }
    return builder.build()
}

/**
 * Only disables or enables the text track type, so the side-loaded subtitle stays in the media
 * item and can come back without reloading.
 */
private fun applySubtitle(player: ExoPlayer, on: Boolean) {
    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !on)
        .build()
}

/**
 * Reports the playback position through stream_log. Completion (PlaybackRules.isFinished) is
 * reported once per episode; [forceFlush] (leaving the player) sends the last position whatever
 * was sent before. After the write, the shared home reloads so continue watching moves.
 */
internal fun reportPosition(
    response: StreamResponse,
    player: ExoPlayer,
    viewModel: PlayerViewModel,
    loggedDone: MutableState<Boolean>,
    everStarted: MutableState<Boolean>,
    creditsReached: MutableState<Boolean>,
    homeViewModel: HomeViewModel,
    forceFlush: Boolean = false,
) {
    // A response without an episode id is never reported.
    val episodeId = response.episode_id ?: return
    // Nothing has played yet: the stored resume point is still the right one.
    if (!everStarted.value) return
    // Whole seconds: a position of 125,400 ms reports 125; an unknown duration counts as 0 for the
    // finished check.
    val positionSec = player.currentPosition.coerceAtLeast(0L) / 1000
    val durationSec = player.duration.takeIf { it != C.TIME_UNSET }?.coerceAtLeast(0L)?.div(1000) ?: 0L
    // Every finished check marks the credits as reached, but only the first finished report goes
    // out unless forceFlush asks for one more.
    val finished = PlaybackRules.isFinished(positionSec, durationSec)
    if (finished) {
        creditsReached.value = true
        if (loggedDone.value && !forceFlush) return
        loggedDone.value = true
    }
    // Once the write completes, the home data reloads so its continue-watching row reflects the
    // new position.
    viewModel.logProgressDetached(episodeId, positionSec, finished) { homeViewModel.loadHomeData() }
}

/**
 * Cancels any auto-next countdown and shows the controls before acting; an ended episode restarts
 * from zero instead of resuming.
 */
internal fun togglePlay(
    player: ExoPlayer,
    ended: MutableState<Boolean>,
    autoNextCountdown: MutableIntState,
    controlsVisible: MutableState<Boolean>,
) {
    autoNextCountdown.intValue = -1
    controlsVisible.value = true
    when {
        ended.value -> {
            ended.value = false
            player.seekTo(0)
            player.play()
        }
        player.isPlaying -> player.pause()
        else -> player.play()
    }
}

/**
 * D-pad seek. Presses in quick succession form a streak whose step grows from 10 s to 30 s and
 * then 60 s; [seekDeltaMs] adds up the streak's total for the on-screen delta.
 */
internal fun seekBy(
    player: ExoPlayer,
    lastSeekAt: MutableLongState,
    seekStreak: MutableIntState,
    seekDeltaMs: MutableLongState,
    seekShownAt: MutableLongState,
    ended: MutableState<Boolean>,
    autoNextCountdown: MutableIntState,
    controlsVisible: MutableState<Boolean>,
    direction: Int,
) {
    // Four presses 300 ms apart give streaks 0 to 3 and steps of 10, 10, 10 and 30 s, so the
    // overlay shows 60 s; a pause of 700 ms or more starts again at 10 s.
    val now = System.currentTimeMillis()
    val continuing = now - lastSeekAt.longValue < SEEK_STREAK_MS
    seekStreak.intValue = if (continuing) seekStreak.intValue + 1 else 0
    val step = when {
        seekStreak.intValue < 3 -> 10_000L
        seekStreak.intValue < 8 -> 30_000L
        else -> 60_000L
    } * direction
    seekDeltaMs.longValue = (if (continuing) seekDeltaMs.longValue else 0L) + step
    // An unknown duration leaves the seek clamped only at zero.
    val duration = player.duration.takeIf { it != C.TIME_UNSET } ?: Long.MAX_VALUE
    player.seekTo((player.currentPosition + step).coerceIn(0L, duration))
    lastSeekAt.longValue = now
    seekShownAt.longValue = now
    // Only a backward seek clears ended; a forward seek from the end leaves the episode marked as
    // finished.
    if (direction < 0) ended.value = false
    autoNextCountdown.intValue = -1
    controlsVisible.value = true
}

/**
 * With no next episode it returns before touching the countdown or the up-next card.
 */
internal fun playNext(
    nextEpisode: Int?,
    viewModel: PlayerViewModel,
    slug: String,
    autoNextCountdown: MutableIntState,
    upNextVisible: MutableState<Boolean>,
) {
    if (nextEpisode == null) return
    autoNextCountdown.intValue = -1
    upNextVisible.value = false
    viewModel.load(slug, nextEpisode)
}

/**
 * Keeps a start category already chosen by a button and defaults to quality otherwise; the
 * controls hide while the panel is open.
 */
internal fun openOptions(
    optionsStart: MutableState<OptionCategory?>,
    optionsOpen: MutableState<Boolean>,
    controlsVisible: MutableState<Boolean>,
) {
    if (optionsStart.value == null) optionsStart.value = OptionCategory.QUALITY
    optionsOpen.value = true
    controlsVisible.value = false
}

/** Moves playback to tier [target] at the same position, speed and subtitle state. */
internal fun switchQuality(
    qualities: List<VideoLink>,
    target: Int,
    player: ExoPlayer,
    prefs: PlayerPrefs,
    qualityIndexState: MutableIntState,
    faultState: MutableState<PlayerFault?>,
    subtitleUrl: String,
    subtitleOnState: MutableState<Boolean>,
    speedState: MutableFloatState,
    persist: Boolean,
) {
    // An index outside the tier list returns before any state changes, so stepping down past the
    // lowest tier does nothing.
    val link = qualities.getOrNull(target) ?: return
    // The position is captured before the media item is replaced, since setMediaItem resets the
    // player's timeline.
    val position = player.currentPosition.coerceAtLeast(0L)
    qualityIndexState.intValue = target
    // Clearing the fault hides the error overlay and lets the surface take focus again.
    faultState.value = null
    player.setMediaItem(buildMediaItem(subtitleUrl, link), position)
    player.setPlaybackSpeed(speedState.floatValue)
    applySubtitle(player, subtitleOnState.value)
    player.prepare()
    player.playWhenReady = true
    // Only a choice made in the options panel is saved; retries and step-downs after a fault keep
    // the stored preference.
    if (persist) prefs.qualityHeight = link.height
}

/**
 * Transport.DEFAULT keeps the builder's own media source factory; only OKHTTP swaps in the shared
 * OkHttp client.
 */
private fun buildPlayer(context: android.content.Context, transport: Transport, mediaHttp: MediaHttp): ExoPlayer {
    val builder = ExoPlayer.Builder(context)
    // The OkHttp transport resolves media hosts through MediaDns (system, domestic resolver, DoH).
    if (transport == Transport.OKHTTP) {
        builder.setMediaSourceFactory(DefaultMediaSourceFactory(OkHttpDataSource.Factory(mediaHttp.client)))
    }
    return builder.build()
}

@Composable
private fun EpisodePlayer(response: StreamResponse, slug: String, viewModel: PlayerViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val prefs = koinInject<PlayerPrefs>()
    val mediaHttp = koinInject<MediaHttp>()
    val homeViewModel = LocalProvider.LocalHomeViewModel.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Tiers, start tier and every holder keyed on response are rebuilt when a new episode loads,
    // while unkeyed holders such as speed and subtitleOn carry over.
    val qualities = remember(response) { qualityTiers(response) }
    val subtitleUrl = response.subtitles.orEmpty().firstOrNull { !it.link.isNullOrBlank() }?.link.orEmpty()
    val numbers = response.all_episodes.orEmpty().mapNotNull { it.episode_number }.sorted()
    val current = response.episode_number
    // Episode numbers are sorted first: for episode 3 among 1, 2, 3 and 5, next is 5 and previous
    // is 2; a null current number gives neither.
    val nextEpisode = current?.let { c -> numbers.firstOrNull { it > c } }
    val previousEpisode = current?.let { c -> numbers.lastOrNull { it < c } }

    val qualityIndex = remember(response) { mutableIntStateOf(startTier(qualities, prefs.qualityHeight)) }
    val transport = remember(response) { mutableStateOf(Transport.DEFAULT) }
    // The stored resume point is in seconds: a timestamp of 125 starts playback at 125,000 ms, and
    // a missing or non-numeric one starts at zero.
    val pendingStartMs = remember(response) {
        mutableLongStateOf((response.stream_log?.timestamp?.toLongOrNull() ?: 0L) * 1000)
    }
    val steppedDown = remember(response) { mutableSetOf<Int>() }
    val isPlaying = remember { mutableStateOf(false) }
    val everPlayed = remember(response) { mutableStateOf(false) }
    val loggedDone = remember(response) { mutableStateOf(false) }
    val creditsReached = remember(response) { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(false) }
    val autoRetries = remember { mutableIntStateOf(0) }
    val notice = remember { mutableStateOf<String?>(null) }
    val ended = remember(response) { mutableStateOf(false) }
    val autoNext = remember { mutableStateOf(prefs.autoNext) }
    val autoNextCountdown = remember(response) { mutableIntStateOf(-1) }
    val controlsVisible = remember { mutableStateOf(true) }
    val fault = remember(response) { mutableStateOf<PlayerFault?>(null) }
    val subtitleOn = remember { mutableStateOf(prefs.subtitleOn) }
    val speed = remember { mutableFloatStateOf(1f) }
    val optionsOpen = remember { mutableStateOf(false) }
    val optionsStart = remember { mutableStateOf<OptionCategory?>(null) }
    val surfaceFocused = remember { mutableStateOf(false) }
    val upNextVisible = remember(response) { mutableStateOf(false) }
    val lastSeekAt = remember { mutableLongStateOf(0L) }
    val seekStreak = remember { mutableIntStateOf(0) }
    val seekDeltaMs = remember { mutableLongStateOf(0L) }
    val seekShownAt = remember { mutableLongStateOf(0L) }
    val wantActionsFocus = remember { mutableStateOf(false) }
    val lastInputAt = remember { mutableLongStateOf(System.currentTimeMillis()) }
    var position by remember { mutableLongStateOf(0L) }
    var duration by remember { mutableLongStateOf(0L) }
    var cues by remember { mutableStateOf("") }

    // A new ExoPlayer is built whenever the response or the transport changes, and every effect
    // keyed on the player then runs again for it.
    val player = remember(response, transport.value) { buildPlayer(context, transport.value, mediaHttp) }

    // The listener is attached before prepare, so the first state and error events already reach
    // it; it gets most of the holders and can change tier, transport and start point.
    DisposableEffect(player) {
        val listener = PlayerListener(
            isPlaying, everPlayed, response, player, viewModel, loggedDone, creditsReached, homeViewModel,
            nextEpisode, isBuffering, autoRetries, notice, ended, autoNext, autoNextCountdown, controlsVisible,
            qualities, steppedDown, qualityIndex, transport, pendingStartMs, prefs, fault, subtitleUrl, subtitleOn, speed,
        )
        player.addListener(listener)
        // With no tiers no media item is set, and prepare runs on an empty player.
        qualities.getOrNull(qualityIndex.intValue)?.let { player.setMediaItem(buildMediaItem(subtitleUrl, it), pendingStartMs.longValue) }
        player.setPlaybackSpeed(speed.floatValue)
        applySubtitle(player, subtitleOn.value)
        player.prepare()
        player.playWhenReady = true
        RemoveListenerOnDispose(player, listener)
    }
    DisposableEffect(player) {
        val cueListener = object : Player.Listener {
            override fun onCues(cueGroup: CueGroup) {
                // Cues are joined with line breaks into one string; a cue without text adds an
                // empty line.
                cues = cueGroup.cues.joinToString("\n") { it.text?.toString().orEmpty() }
            }
        }
        player.addListener(cueListener)
        RemoveListenerOnDispose(player, cueListener)
    }
    DisposableEffect(player) {
        // Tying the final report to the player's disposal covers both leaving the screen and a
        // swap to a new player.
        ReportOnDispose(player, response, viewModel, loggedDone, everPlayed, creditsReached, homeViewModel)
    }
    DisposableEffect(lifecycleOwner, player) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> player.pause()
                // Resume restarts playback only when there is no fault and the episode has not
                // ended, so an error screen or the end card stays as it was.
                Lifecycle.Event.ON_RESUME -> if (fault.value == null && !ended.value) player.play()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        RemoveObserverOnDispose(lifecycleOwner, observer)
    }
    // Position ticker for the progress bar, and the periodic progress report.
    LaunchedEffect(player) {
        // Ticks every 500 ms, so 60 ticks reach the 30 s mark; while paused the count keeps
        // growing, and the report goes out on the first tick after playback resumes.
        var sinceReport = 0L
        while (true) {
            delay(500)
            position = player.currentPosition.coerceAtLeast(0L)
            duration = player.duration.takeIf { it != C.TIME_UNSET } ?: 0L
            sinceReport += 500
            if (sinceReport >= REPORT_EVERY_MS && player.isPlaying) {
                sinceReport = 0
                reportPosition(response, player, viewModel, loggedDone, everPlayed, creditsReached, homeViewModel)
            }
        }
    }
    // Controls hide after a while without input, as long as the video plays.
    LaunchedEffect(controlsVisible.value, lastInputAt.longValue, isPlaying.value) {
        // Returns at once when controls are hidden or playback is paused, so paused video keeps
        // its controls on screen.
        if (!controlsVisible.value || !isPlaying.value) return@LaunchedEffect
        delay(CONTROLS_IDLE_MS)
        controlsVisible.value = false
    }
    // Auto next: counts down from 10 once the episode ended, then plays the next one.
    LaunchedEffect(autoNextCountdown.intValue) {
        // Each decrement changes the key and relaunches the effect, giving one-second steps down
        // to 0; -1 means no countdown.
        val left = autoNextCountdown.intValue
        if (left < 0) return@LaunchedEffect
        if (left == 0) playNext(nextEpisode, viewModel, slug, autoNextCountdown, upNextVisible)
        else { delay(1000); autoNextCountdown.intValue = left - 1 }
    }
    // Recomputed on every composition, so the card disappears once ended clears or no next episode
    // exists.
    upNextVisible.value = ended.value && nextEpisode != null

    val surfaceFocus = remember { FocusRequester() }
    val actionsFocus = remember { FocusRequester() }
    // Returns focus to the video surface whenever the panel closes and no fault is shown;
    // runCatching absorbs a request made before the requester is attached.
    LaunchedEffect(optionsOpen.value, fault.value) {
        if (!optionsOpen.value && fault.value == null) runCatching { surfaceFocus.requestFocus() }
    }
    LaunchedEffect(wantActionsFocus.value) {
        // A one-shot request: the flag is reset after asking, so the key handler can set it again
        // later.
        if (wantActionsFocus.value) { runCatching { actionsFocus.requestFocus() }; wantActionsFocus.value = false }
    }

    // Rebuilt on each composition from the same holders, so key presses act on the current next
    // and previous episode.
    val keyHandler = PlayerKeyHandler(
        player, previousEpisode, slug, viewModel, onBack, optionsOpen, fault, surfaceFocused, upNextVisible,
        nextEpisode, autoNextCountdown, ended, controlsVisible, lastSeekAt, seekStreak, seekDeltaMs, seekShownAt,
        wantActionsFocus, optionsStart,
    )
    Box(
        Modifier.fillMaxSize()
            .onPreviewKeyEvent(PlayerActivityKeyListener(lastInputAt, optionsOpen, fault, controlsVisible))
    ) {
        // The SurfaceView is the default focus target; its key handler drives playback whenever
        // nothing else holds focus.
        AndroidView(
            factory = { SurfaceView(it) },
            update = { player.setVideoSurfaceView(it) },
            modifier = Modifier.fillMaxSize()
                .focusRequester(surfaceFocus)
                .onFocusChanged { surfaceFocused.value = it.isFocused }
                .onKeyEvent(keyHandler)
                .focusable(),
        )
        if (subtitleOn.value && cues.isNotBlank()) SubtitleText(cues, prefs)
        if (isBuffering.value) CircularProgressIndicator(Modifier.align(Alignment.Center), color = buttonSelectedColor)
        notice.value?.let {
            Text(it, Modifier.align(Alignment.TopCenter).padding(24.dp).background(panelColor, RoundedCornerShape(12.dp)).padding(horizontal = 16.dp, vertical = 8.dp))
        }
        // Shown for 1.5 s after the last seek, with the streak total: four quick forward presses
        // show plus 60 seconds.
        if (System.currentTimeMillis() - seekShownAt.longValue < 1500 && seekDeltaMs.longValue != 0L) {
            val sign = if (seekDeltaMs.longValue > 0) "+" else "−"
            Text(
                sign + persianDigits(kotlin.math.abs(seekDeltaMs.longValue) / 1000) + " ثانیه",
                Modifier.align(Alignment.Center).background(panelColor.copy(alpha = 0.8f), RoundedCornerShape(16.dp)).padding(18.dp),
                size = 26,
            )
        }
        if (controlsVisible.value && !optionsOpen.value && fault.value == null) {
            Column(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.6f)).padding(horizontal = 48.dp, vertical = 24.dp)
            ) {
                Text(response.name_fa.orEmpty(), size = 26, bold = true)
                if (response.is_movie != true && current != null) Text("قسمت ${persianDigits(current)}", color = mediumTextColor)
                Spacer(Modifier.height(10.dp))
                // Progress as a 0 to 1 fraction: 30 s into a 120 s episode fills a quarter of the
                // bar; an unknown duration leaves it empty.
                val fraction = if (duration > 0) (position.toFloat() / duration).coerceIn(0f, 1f) else 0f
                Box(Modifier.fillMaxWidth().height(5.dp).background(white.copy(alpha = 0.25f))) {
                    Box(Modifier.fillMaxWidth(fraction).fillMaxHeight().background(buttonSelectedColor))
                }
                Row(Modifier.fillMaxWidth().padding(top = 6.dp)) {
                    Text(clock(position), color = mediumTextColor)
                    Spacer(Modifier.weight(1f))
                    Text(clock(duration), color = mediumTextColor)
                }
                Spacer(Modifier.height(12.dp))
                Row(
                    Modifier.onPreviewKeyEvent(ControlsExitKeyListener { runCatching { surfaceFocus.requestFocus() } }),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    TvButton(
                        if (isPlaying.value) "توقف" else "پخش",
                        onClick = { togglePlay(player, ended, autoNextCountdown, controlsVisible) },
                        modifier = Modifier.focusRequester(actionsFocus),
                        style = TvButtonStyle.Primary,
                    )
                    if (nextEpisode != null) {
                        TvButton("قسمت بعد", onClick = { playNext(nextEpisode, viewModel, slug, autoNextCountdown, upNextVisible) })
                    }
                    // Each button sets its start category before openOptions, so the panel opens
                    // with focus on that row.
                    TvButton("کیفیت", onClick = { optionsStart.value = OptionCategory.QUALITY; openOptions(optionsStart, optionsOpen, controlsVisible) })
                    TvButton("زیرنویس", onClick = { optionsStart.value = OptionCategory.SUBTITLE; openOptions(optionsStart, optionsOpen, controlsVisible) })
                    TvButton("قسمت\u200cها", onClick = { optionsStart.value = OptionCategory.EPISODES; openOptions(optionsStart, optionsOpen, controlsVisible) })
                }
            }
        }
        // The up-next card sits at the top end and hides while the options panel is open.
        if (upNextVisible.value && !optionsOpen.value) {
            Column(
                Modifier.align(Alignment.TopEnd).padding(40.dp).background(panelColor, RoundedCornerShape(16.dp)).padding(20.dp)
            ) {
                Text("قسمت بعد: ${persianDigits(nextEpisode ?: 0)}", size = 20, bold = true)
                if (autoNextCountdown.intValue >= 0) Text("پخش خودکار تا ${persianDigits(autoNextCountdown.intValue)} ثانیه دیگر", color = mediumTextColor)
            }
        }
        if (optionsOpen.value) {
            OptionsPanel(
                response, qualities, qualityIndex.intValue, speed.floatValue, autoNext.value, subtitleOn.value, prefs,
                start = optionsStart.value,
                onEpisode = { ep -> optionsOpen.value = false; viewModel.load(slug, ep) },
                onQuality = { i ->
                    switchQuality(qualities, i, player, prefs, qualityIndex, fault, subtitleUrl, subtitleOn, speed, persist = true)
                },
                onSpeed = { speed.floatValue = it; player.setPlaybackSpeed(it) },
                onAutoNext = { autoNext.value = it; prefs.autoNext = it },
                onSubtitle = { subtitleOn.value = it; prefs.subtitleOn = it; applySubtitle(player, it) },
                onClose = { optionsOpen.value = false; optionsStart.value = null },
            )
        }
        // The fault overlay covers the player; retry reloads the same tier, and the second button
        // either steps down a tier or leaves the player.
        fault.value?.let { f ->
            ErrorRetry(
                f.message,
                f.detail,
                background = Color.Black.copy(alpha = 0.85f),
                onRetry = {
                    switchQuality(qualities, qualityIndex.intValue, player, prefs, qualityIndex, fault, subtitleUrl, subtitleOn, speed, persist = false)
                },
                secondaryLabel = if (f.canLowerQuality) "کیفیت پایین\u200cتر" else "بازگشت",
                onSecondary = {
                    if (f.canLowerQuality) {
                        // The tiers are sorted best first, so index plus one is the next lower
                        // quality.
                        switchQuality(qualities, qualityIndex.intValue + 1, player, prefs, qualityIndex, fault, subtitleUrl, subtitleOn, speed, persist = false)
                    } else onBack()
                },
            )
        }
    }
}

/**
 * Under an hour shows minutes and seconds, above it adds hours: 65,000 ms gives 01:05 and
 * 3,725,000 ms gives 1:02:05, both in Persian digits.
 */
private fun clock(ms: Long): String {
    val s = ms / 1000
    val text = if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%02d:%02d".format(s / 60, s % 60)
    return persianDigits(text)
}

/**
 * Shared text style of the player in the custom font; size is in sp and bold switches between bold
 * and normal weight.
 */
@Composable
private fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = white,
    size: Int = 16,
    bold: Boolean = false,
) = androidx.tv.material3.Text(
    text,
    modifier = modifier,
    color = color,
    fontSize = size.sp,
    fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
    fontFamily = customFont,
)

/** Subtitle cues drawn with the look chosen in the options (PlayerPrefs). */
@Composable
private fun SubtitleText(text: String, prefs: PlayerPrefs) {
    // Size follows the screen height: 720dp times 0.065 gives about 46.8dp of text, converted to
    // sp for the current density.
    val screenHeight = LocalConfiguration.current.screenHeightDp
    val fontSize = with(LocalDensity.current) { (screenHeight * prefs.subSize).dp.toSp() }
    Box(Modifier.fillMaxSize().padding(bottom = (40 + prefs.subBottomPx).dp), contentAlignment = Alignment.BottomCenter) {
        androidx.tv.material3.Text(
            text,
            modifier = Modifier
                .background(Color(prefs.subBgColor).copy(alpha = prefs.subOpacity), RoundedCornerShape(6.dp))
                .padding(horizontal = 12.dp, vertical = 4.dp),
            color = Color(prefs.subColor),
            fontSize = fontSize,
            fontFamily = SUB_FONTS[prefs.subFontIndex.coerceIn(SUB_FONTS.indices)].second,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
internal fun SectionHeader(text: String) {
    // Smaller bold caption in the secondary text colour used above groups of options.
    Text(text, Modifier.padding(top = 6.dp, bottom = 4.dp), color = mediumTextColor, size = 15, bold = true)
}

/**
 * Steps to the following choice and wraps to the first; a current value not in the list has index
 * -1 and also gives the first choice.
 */
private fun <T> next(choices: List<T>, current: T): T = choices[(choices.indexOf(current) + 1) % choices.size]

@Composable
private fun OptionsPanel(
    response: StreamResponse,
    qualities: List<VideoLink>,
    qualityIndex: Int,
    speed: Float,
    autoNext: Boolean,
    subtitleOn: Boolean,
    prefs: PlayerPrefs,
    start: OptionCategory?,
    onEpisode: (Int) -> Unit,
    onQuality: (Int) -> Unit,
    onSpeed: (Float) -> Unit,
    onAutoNext: (Boolean) -> Unit,
    onSubtitle: (Boolean) -> Unit,
    onClose: () -> Unit,
) {
    // While the panel is open, back closes it instead of leaving the player.
    BackHandler(onBack = onClose)
    // Subtitle look values are read from PlayerPrefs on each change; this counter recomposes the panel.
    var revision by remember { mutableIntStateOf(0) }
    val startFocus = remember { FocusRequester() }
    // Only the row of the start category gets the focus requester, so focus lands there; with no
    // start category it is the quality row.
    fun row(category: OptionCategory): Modifier = if (category == (start ?: OptionCategory.QUALITY)) Modifier.focusRequester(startFocus) else Modifier
    val episodes = response.all_episodes.orEmpty().mapNotNull { it.episode_number }
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f))) {
        LazyColumn(
            Modifier.align(Alignment.CenterEnd).width(460.dp).fillMaxHeight().background(panelColor).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item(content = PlayerScreenSingletons.playbackHeader)
            // The episode chips appear only when the response lists episode numbers; the current
            // episode's chip is marked selected.
            if (episodes.isNotEmpty()) item {
                Text(OptionCategory.EPISODES.title, color = mediumTextColor)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(episodes.size) { i ->
                        val ep = episodes[i]
                        // Only the first chip carries the episodes requester, so opening on
                        // episodes focuses the start of the row.
                        TvChip(persianDigits(ep), ep == response.episode_number, { onEpisode(ep) }, if (i == 0) row(OptionCategory.EPISODES) else Modifier)
                    }
                }
            }
            item {
                OptionRow(OptionCategory.QUALITY, qualities.getOrNull(qualityIndex)?.quality_name ?: "—", row(OptionCategory.QUALITY)) {
                    // Cycles through the tiers and wraps: with three tiers, index 2 moves back to
                    // index 0, the best.
                    if (qualities.isNotEmpty()) onQuality((qualityIndex + 1) % qualities.size)
                }
            }
            item { OptionRow(OptionCategory.SPEED, persianDigits(speed) + "×", row(OptionCategory.SPEED)) { onSpeed(next(SPEEDS, speed)) } }
            item { OptionRow(OptionCategory.AUTO_NEXT, onOff(autoNext), row(OptionCategory.AUTO_NEXT)) { onAutoNext(!autoNext) } }
            item(content = PlayerScreenSingletons.subtitleSpacer)
            item(content = PlayerScreenSingletons.subtitleHeader)
            item { OptionRow(OptionCategory.SUBTITLE, onOff(subtitleOn), row(OptionCategory.SUBTITLE)) { onSubtitle(!subtitleOn) } }
            item {
                // Bumping revision recreates this block, so the values read from PlayerPrefs show
                // the change just made.
                key(revision) { Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OptionRow(OptionCategory.SUB_FONT, SUB_FONTS[prefs.subFontIndex.coerceIn(SUB_FONTS.indices)].first) {
                        // The stored index is clamped before stepping, so an out-of-range value
                        // still moves to a valid font.
                        prefs.subFontIndex = (prefs.subFontIndex.coerceIn(SUB_FONTS.indices) + 1) % SUB_FONTS.size; revision++
                    }
                    OptionRow(OptionCategory.SUB_COLOR, "●", swatch = Color(prefs.subColor)) { prefs.subColor = next(SUB_COLORS, prefs.subColor); revision++ }
                    OptionRow(OptionCategory.SUB_BG, "●", swatch = Color(prefs.subBgColor)) { prefs.subBgColor = next(SUB_BGS, prefs.subBgColor); revision++ }
                    OptionRow(OptionCategory.SUB_OPACITY, persianDigits((prefs.subOpacity * 100).toInt()) + "٪") { prefs.subOpacity = next(SUB_OPACITIES, prefs.subOpacity); revision++ }
                    OptionRow(OptionCategory.SUB_SIZE, persianDigits(SUB_SIZES.indexOf(prefs.subSize) + 1)) { prefs.subSize = next(SUB_SIZES, prefs.subSize); revision++ }
                    OptionRow(OptionCategory.SUB_BOTTOM, persianDigits(prefs.subBottomPx)) { prefs.subBottomPx = next(SUB_BOTTOMS, prefs.subBottomPx); revision++ }
                } }
            }
        }
    }
    // Runs once when the panel enters composition and puts focus on the start row.
    LaunchedEffect(Unit) { runCatching { startFocus.requestFocus() } }
}

/**
 * Label for the on and off state of a toggle row.
 */
private fun onOff(on: Boolean) = if (on) "روشن" else "خاموش"

@Composable
private fun OptionRow(
    category: OptionCategory,
    value: String,
    modifier: Modifier = Modifier,
    swatch: Color = yellowColor,
    onClick: () -> Unit,
) {
    // A focused row switches to the selected colour and grows slightly; the value takes the swatch
    // colour only when it is the dot symbol.
    androidx.tv.material3.Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = androidx.tv.material3.ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
        colors = androidx.tv.material3.ClickableSurfaceDefaults.colors(containerColor = Color.White.copy(alpha = 0.06f), focusedContainerColor = buttonSelectedColor),
        scale = androidx.tv.material3.ClickableSurfaceDefaults.scale(focusedScale = 1.02f),
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(category.title, Modifier.weight(1f))
            Text(value, color = if (value == "●") swatch else mediumTextColor)
        }
    }
}
