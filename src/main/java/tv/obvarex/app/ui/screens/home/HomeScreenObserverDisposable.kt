package tv.obvarex.app.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * `onDispose` result of [HomeScreen]'s lifecycle `DisposableEffect`: removes the
 * observer from the owner's lifecycle.
 */
internal class HomeScreenObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Removal matches by instance, so this must be the very observer that was added, or it
        // stays registered.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
