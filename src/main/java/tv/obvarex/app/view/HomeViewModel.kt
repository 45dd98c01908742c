/*
 * Holds home screen state in three state flows: page data wrapped in a network state, the series
 * feed and the user profile. loadHomeData starts separate coroutines in viewModelScope to fill
 * them, so they can arrive in any order.
 */
package tv.obvarex.app.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import tv.obvarex.app.data.model.HomePageData
import tv.obvarex.app.data.model.SeriesFeed
import tv.obvarex.app.data.model.UserProfile
import tv.obvarex.app.data.repository.AuthRepositoryImp
import tv.obvarex.app.data.repository.HomeDataRepositoryImp
import tv.obvarex.app.ui.components.FocusMemory
import tv.obvarex.app.utils.NetworkState

class HomeViewModel(
    val homeDataRepositoryImp: HomeDataRepositoryImp,
    private val authRepository: AuthRepositoryImp
) : ViewModel() {

    //pages data
    val _homeData = MutableStateFlow<NetworkState<HomePageData>>(
        NetworkState.Loading
    )
    val homeData: StateFlow<NetworkState<HomePageData>> = _homeData

    // feed data
    private val _feed = MutableStateFlow<SeriesFeed?>(null)
    val feed: StateFlow<SeriesFeed?> = _feed

    // profile data
    private val _profile = MutableStateFlow<UserProfile?>(null)
    val profile: StateFlow<UserProfile?> = _profile

    fun loadHomeData() {
        viewModelScope.launch {
            // After a successful load, a refresh keeps the old content on screen. It does not
            // reset to Loading and does not replace it with Failure, so errors show only on a
            // first load or after an earlier failure.
            val alreadyHasContent = _homeData.value is NetworkState.Success
            if (!alreadyHasContent) {
                _homeData.value = NetworkState.Loading
            }
            try {
                homeDataRepositoryImp.getHomePageData()
                    .catch  { e->
                        if (!alreadyHasContent) {
                            _homeData.value  = NetworkState.Failure(e)
                        }
                    }
                    .collect { data->
                        _homeData.value = NetworkState.Success(data)
                    }
            } catch (e: Exception) {
                // Runs for exceptions the flow's catch operator does not handle, such as those
                // thrown while building the flow or inside collect.
                if (!alreadyHasContent) {
                    _homeData.value = NetworkState.Failure(e)
                }
            }
        }

        // load profile
        viewModelScope.launch {
            // Logging out clears the profile, while a null profile from a logged-in fetch keeps
            // the previous one.
            _profile.value = if (!authRepository.isLoggedIn()) null
                else authRepository.getProfile() ?: _profile.value
        }

        // The feed is fetched only while it is still null, so later calls reuse it.
        if(_feed.value == null){
            viewModelScope.launch {
                _feed.value = homeDataRepositoryImp.getSeriesFeed()
            }
        }
    }

    val focusMemory: FocusMemory = FocusMemory()

    fun isLoggedIn(): Boolean = authRepository.isLoggedIn()
}
