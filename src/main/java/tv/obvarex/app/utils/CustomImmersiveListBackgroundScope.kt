/*
 * Lets background content inside a Box run Compose visibility and content animations that default
 * to a shared fade. Layout calls such as align go to the wrapped BoxScope through delegation. Both
 * methods only fill in defaults from CustomImmersiveListDefaults and pass every argument through
 * unchanged.
 */
package tv.obvarex.app.utils

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

class CustomImmersiveListBackgroundScope(
    boxScope: BoxScope
) : BoxScope by boxScope {

    @Composable
    fun AnimatedVisibility(
        visible: Boolean,
        modifier: Modifier = Modifier,
        enter: EnterTransition = CustomImmersiveListDefaults.enterTransition,
        exit: ExitTransition = CustomImmersiveListDefaults.exitTransition,
        label: String = "AnimatedVisibility",
        content: @Composable AnimatedVisibilityScope.() -> Unit
    ) {
        // The name is fully qualified because this member shadows the library function, so an
        // unqualified call would resolve to itself and recurse.
        androidx.compose.animation.AnimatedVisibility(
            visible = visible,
            modifier = modifier,
            enter = enter,
            exit = exit,
            label = label,
            content = content
        )
    }

    /**
     * The target is an Int, so a new value (for example, a selected index going from 2 to 3) swaps
     * the content. By default the old content fades out while the new fades in at the same time.
     */
    @Composable
    fun AnimatedContent(
        targetState: Int,
        modifier: Modifier = Modifier,
        transitionSpec: AnimatedContentTransitionScope<Int>.() -> ContentTransform = {
            CustomImmersiveListDefaults.enterTransition togetherWith CustomImmersiveListDefaults.exitTransition
        },
        contentAlignment: Alignment = Alignment.TopStart,
        content: @Composable AnimatedVisibilityScope.(Int) -> Unit
    ) {
        // Qualified for the same reason as AnimatedVisibility above.
        androidx.compose.animation.AnimatedContent(
            targetState = targetState,
            modifier = modifier,
            transitionSpec = transitionSpec,
            contentAlignment = contentAlignment,
            content = content
        )
    }
}
