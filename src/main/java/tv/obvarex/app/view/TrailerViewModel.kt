/*
 * Turns one trailer fetch into observable state: load collects the repository flow in the view
 * model scope, setting Loading, then Success for each emitted value or Failure on error.
 */
package tv.obvarex.app.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import tv.obvarex.app.data.model.TrailerResponse
import tv.obvarex.app.data.repository.ContentRepositoryImp
import tv.obvarex.app.utils.NetworkState

class TrailerViewModel(private val contentRepository: ContentRepositoryImp) : ViewModel() {

    /**
     * Starts as Loading, so observers see Loading even before load is called.
     */
    private val _state = MutableStateFlow<NetworkState<TrailerResponse>>(NetworkState.Loading)
    val state: StateFlow<NetworkState<TrailerResponse>> = _state

    /**
     * Each call starts a separate collection without cancelling earlier ones, and all of them
     * write the same state.
     */
    fun load(trailerId: Long) {
        viewModelScope.launch {
            // catch comes before collect, so only errors from the repository flow or onStart
            // become Failure.
            contentRepository.getTrailer(trailerId)
                .onStart { _state.value = NetworkState.Loading }
                .catch { error -> _state.value = NetworkState.Failure(error) }
                .collect { _state.value = NetworkState.Success(it) }
        }
    }
}
