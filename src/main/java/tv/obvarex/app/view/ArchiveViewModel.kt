package tv.obvarex.app.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import tv.obvarex.app.data.model.PostCard
import tv.obvarex.app.data.repository.ContentRepositoryImp
import tv.obvarex.app.ui.components.FocusMemory

/**
 * Archive grid backed by the content repository, with append pagination.
 *
 * A failed first load sets the error flag; a failed "load more" keeps the
 * posts already shown, clears the loading flags and leaves its page to be
 * asked for again.
 */
class ArchiveViewModel(
    private val contentRepository: ContentRepositoryImp,
) : ViewModel() {

    data class UiState(
        val posts: List<PostCard> = emptyList(),
        val loading: Boolean = false,
        val loadingMore: Boolean = false,
        val endReached: Boolean = false,
        val error: Boolean = false,
        val total: Long = 0,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    /** Remembered grid focus. */
    val focusMemory = FocusMemory()

    private var typeId: Int? = null
    private var mediaType: String? = null
    private var genres: String? = null
    private var page = 1
    private var total = 0L
    private var job: Job? = null

    private val pageSize = 24

    /**
     * True when the grid is already built for these params.
     */
    fun isLoadedFor(typeId: Int?, genres: String?): Boolean =
        this.typeId == typeId && this.genres == genres && _state.value.posts.isNotEmpty()

    fun load(typeId: Int?, mediaType: String?, genres: String? = null) {
        this.typeId = typeId
        this.mediaType = mediaType
        this.genres = genres
        page = 1
        total = 0
        _state.value = UiState(loading = true)
        fetch(reset = true)
    }

    fun loadMore() {
        val s = _state.value
        if (s.loading || s.loadingMore || s.endReached) return
        page++
        _state.value = s.copy(loadingMore = true)
        fetch(reset = false)
    }

    private fun fetch(reset: Boolean) {
        job?.cancel()
        job = viewModelScope.launch {
            contentRepository.getArchive(typeId, genres, mediaType, page)
                .catch {
                    if (!reset) page--
                    _state.value = _state.value.copy(
                        loading = false,
                        loadingMore = false,
                        error = reset, // a failed first page shows the error card
                    )
                }
                .collect { res ->
                    total = res.total_posts ?: total
                    val incoming = res.posts.orEmpty()
                    val merged = if (reset) incoming else _state.value.posts + incoming
                    _state.value = UiState(
                        posts = merged,
                        endReached = incoming.size < pageSize || merged.size >= total,
                        total = total,
                    )
                }
        }
    }
}
