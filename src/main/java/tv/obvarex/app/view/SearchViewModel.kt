/*
 * Runs a paged post search. Typed text goes into the query flow, and each new term resets to page
 * 1 and replaces the state, while loadMore fetches the next page and appends it. Both paths share
 * the term, page and moreJob fields, so a new term first cancels any page still loading. Recent
 * terms and focus memory are kept alongside.
 */
package tv.obvarex.app.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import tv.obvarex.app.data.local.SearchHistory
import tv.obvarex.app.data.model.PostCard
import tv.obvarex.app.data.repository.ContentRepositoryImp
import tv.obvarex.app.ui.components.FocusMemory

class SearchViewModel(
    private val contentRepository: ContentRepositoryImp,
    private val history: SearchHistory,
) : ViewModel() {
    data class UiState(
        val posts: List<PostCard> = emptyList(),
        val loading: Boolean = false,      // first page
        val loadingMore: Boolean = false,  // subsequent pages
        val endReached: Boolean = false,
        val error: Boolean = false,
        val tooShort: Boolean = true,      // query < 2 chars
    )

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query

    // Recent search terms kept by SearchHistory.
    private val _recent = MutableStateFlow(history.all())
    val recent: StateFlow<List<String>> = _recent
    fun rememberTerm() { history.add(_query.value); _recent.value = history.all() }
    fun clearRecent() { history.clear(); _recent.value = emptyList() }

    // Remembers which cell had focus so the screen can restore it.
    val focusMemory = FocusMemory()
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    private var term = ""
    private var page = 1
    private val pageSize = 24
    private var moreJob: Job? = null

    init {
        viewModelScope.launch {
            // Only text that has been stable for 350 ms and differs from the last value gets
            // through, and collectLatest cancels a first-page search still running when a newer
            // query arrives.
            _query.debounce(350).distinctUntilChanged().collectLatest { raw ->
                moreJob?.cancel()
                term = raw.trim()
                page = 1
                // A blank or one-character term, e.g. " a ", skips the network and shows the
                // too-short hint with an empty list.
                if (term.length < 2) {
                    _state.value = UiState(tooShort = true)
                    return@collectLatest
                }
                _state.value = UiState(loading = true, tooShort = false)
                // A failed first page sets error with no posts, and a page shorter than 24 posts,
                // say 10, marks the end so loadMore stops.
                contentRepository.search(term, page)
                    .catch { _state.value = UiState(error = true, tooShort = false) }
                    .collect { res ->
                        _state.value = UiState(
                            posts = res,
                            endReached = res.size < pageSize,
                            tooShort = false,
                        )
                    }
            }
        }
    }

    fun onQueryChange(value: String) { _query.value = value }

    fun loadMore() {
        val s = _state.value
        // Nothing runs while any page is loading, after the end, or for a too-short term.
        if (s.loading || s.loadingMore || s.endReached || s.tooShort || term.length < 2) return
        // If this page fails, the catch steps page back, so a retry asks for the same page.
        page += 1
        _state.value = s.copy(loadingMore = true)
        moreJob?.cancel()
        moreJob = viewModelScope.launch {
            contentRepository.search(term, page)
                .catch { page -= 1; _state.value = _state.value.copy(loadingMore = false) }
                .collect { res ->
                    _state.value = _state.value.copy(
                        posts = _state.value.posts + res,
                        loadingMore = false,
                        endReached = res.size < pageSize,
                    )
                }
        }
    }
}
