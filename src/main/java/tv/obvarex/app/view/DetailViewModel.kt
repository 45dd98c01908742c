/*
 * Loads one post's details by slug into a single NetworkState flow. Once a Success is held, later
 * loads never switch back to Loading or Failure. Existing content stays on screen and is only
 * replaced by newer data.
 */
package tv.obvarex.app.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import tv.obvarex.app.data.model.PostInfoResponse
import tv.obvarex.app.data.repository.ContentRepositoryImp
import tv.obvarex.app.utils.NetworkState

class DetailViewModel(private val contentRepository: ContentRepositoryImp) : ViewModel() {

    private val _state = MutableStateFlow<NetworkState<PostInfoResponse>>(NetworkState.Loading)
    val state: StateFlow<NetworkState<PostInfoResponse>> = _state

    /**
     * Each call starts a new collection and does not cancel earlier ones, so whichever emits last
     * sets the state.
     */
    fun load(slug: String) {
        viewModelScope.launch {
            contentRepository.getPostInfo(slug)
                .onStart {
                    if (_state.value !is NetworkState.Success) _state.value = NetworkState.Loading
                }
                .catch { e ->
                    if (_state.value !is NetworkState.Success) {
                        // A failed refresh after a Success is dropped, and the old post stays
                        // visible.
                        _state.value = NetworkState.Failure(e)
                    }
                }
                .collect { info ->
                    _state.value = NetworkState.Success(info)
                }
        }
    }
}
