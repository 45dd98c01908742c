/*
 * Shared fade transitions that CustomImmersiveListBackgroundScope uses as its defaults.
 */
package tv.obvarex.app.utils

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween

object CustomImmersiveListDefaults {
    /**
     * Both fades last 300 ms, so an enter and exit run together finish at the same moment.
     */
    val enterTransition: EnterTransition = fadeIn(tween(300))
    val exitTransition: ExitTransition = fadeOut(tween(300))
}
