/*
 * Ends a DisposableEffect by removing the stored lifecycle observer from its owner when the effect
 * leaves composition or restarts.
 */
package tv.obvarex.app.ui.screens.detail

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class DetailScreenOnDispose(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
