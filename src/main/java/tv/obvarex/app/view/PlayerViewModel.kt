package tv.obvarex.app.view

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import tv.obvarex.app.BuildConfig
import tv.obvarex.app.data.model.PlayerLogRequest
import tv.obvarex.app.data.model.StreamResponse
import tv.obvarex.app.data.repository.ContentRepositoryImp
import tv.obvarex.app.utils.NetworkState

/**
 * Player state for a single episode: loading → success/failure.
 */
class PlayerViewModel(private val contentRepository: ContentRepositoryImp) : ViewModel() {
    private val _state = MutableStateFlow<NetworkState<StreamResponse>>(NetworkState.Loading)
    val state: StateFlow<NetworkState<StreamResponse>> = _state

    fun load(slug: String, episode: Int) {
        viewModelScope.launch {
            contentRepository.getEpisode(slug, episode)
                .onStart { _state.value = NetworkState.Loading }
                .catch { e -> _state.value = NetworkState.Failure(e) }
                .collect { _state.value = NetworkState.Success(it) }
        }
    }

    /**
     * Records the episode's progress in the background, in [viewModelScope].
     */
    fun logProgress(episodeId: Long, timestampSeconds: Long, isDone: Boolean) {
        // This is cancelled with viewModelScope, so a write still in flight when the ViewModel is
        // cleared may not complete.
        viewModelScope.launch {
            contentRepository.logStream(episodeId, timestampSeconds, isDone)
        }
    }

    /**
     * Like [logProgress], but in a **detached scope** ([detachedScope]) that is not cancelled with
     * [viewModelScope]. Failures of the call are ignored. [onSaved] runs on Main once the call has
     * ended, whether or not it succeeded.
     */
    fun logProgressDetached(
        episodeId: Long,
        timestampSeconds: Long,
        isDone: Boolean,
        onSaved: (() -> Unit)? = null,
    ) {
        // Runs on a scope shared by every instance that is never cancelled, so the write still
        // finishes after the screen closes and this ViewModel is cleared.
        detachedScope.launch {
            // Any failure is swallowed, so the callback below runs whether or not the write
            // succeeded.
            runCatching { contentRepository.logStream(episodeId, timestampSeconds, isDone) }
            // The scope runs on IO, so this switches to Main before calling back into UI code.
            if (onSaved != null) withContext(Dispatchers.Main) { onSaved() }
        }
    }

    /**
     * Reports a player error to the backend. The device details are gathered here; the detail is
     * cut to 300 characters.
     */
    fun reportPlayerError(
        episodeId: Long?, linkId: Long?, quality: String?, host: String?,
        stage: String, error: String, detail: String?, httpCode: Int?,
        transport: String, positionSec: Long?,
    ) {
        viewModelScope.launch {
            contentRepository.playerLog(
                PlayerLogRequest(
                    episode_id = episodeId,
                    link_id = linkId,
                    quality = quality,
                    host = host,
                    stage = stage,
                    error = error,
                    detail = detail?.take(300),
                    http_code = httpCode,
                    transport = transport,
                    position_sec = positionSec,
                    device = "${Build.MANUFACTURER} ${Build.MODEL}".trim(),
                    os = "Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})",
                    app_version = BuildConfig.VERSION_NAME,
                )
            )
        }
    }

    companion object {
        /** A scope outside the ViewModel's lifecycle, used by logProgressDetached. */
        private val detachedScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
