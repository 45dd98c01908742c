package tv.obvarex.app.utils

sealed class NetworkState<out T> {
    // Represents a successful result with a single unit of data
    data class Success<out T>(val data: T) : NetworkState<T>()

    // Represents an unsuccessful result carrying a code
    data class UnSuccess<out T>(val code: T) : NetworkState<T>()

    // Represents a failure carrying the thrown error
    data class Failure<out T>(val throwable: Throwable) : NetworkState<T>()

    // Represents an in-progress loading state
    object Loading : NetworkState<Nothing>()
}
