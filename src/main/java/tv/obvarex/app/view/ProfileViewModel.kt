/*
 * Holds the signed-in user's profile as a NetworkState flow that starts at Loading. load
 * re-fetches it from the auth repository, while the login check and logout pass straight through
 * to it.
 */
package tv.obvarex.app.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tv.obvarex.app.data.model.UserProfile
import tv.obvarex.app.data.repository.AuthRepositoryImp
import tv.obvarex.app.utils.NetworkState

class ProfileViewModel(
    private val authRepository: AuthRepositoryImp,
) : ViewModel() {

    private val _state = MutableStateFlow<NetworkState<UserProfile>>(NetworkState.Loading)
    val state: StateFlow<NetworkState<UserProfile>> = _state

    fun load() {
        viewModelScope.launch {
            _state.value = NetworkState.Loading
            val profile = authRepository.getProfile()
            // A null profile is reported as Failure rather than left at Loading, so the screen
            // leaves its loading state once getProfile returns.
            _state.value = if (profile != null) {
                NetworkState.Success(profile)
            } else {
                NetworkState.Failure(Exception("profile unavailable"))
            }
        }
    }

    fun isLoggedIn(): Boolean = authRepository.isLoggedIn()

    fun logout() = authRepository.logout()
}
