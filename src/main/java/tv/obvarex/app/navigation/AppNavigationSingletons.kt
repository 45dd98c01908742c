package tv.obvarex.app.navigation

import androidx.compose.runtime.Composable
import tv.obvarex.app.ui.screens.home.HomeScreen

/**
 * Holder for composable singletons used in app navigation.
 */
internal object AppNavigationSingletons {
    // Renders the Home screen
    @JvmField
    val homeScreen: @Composable () -> Unit = { HomeScreen() }
}
