package tv.obvarex.app.utils

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavHostController
import tv.obvarex.app.view.HomeViewModel

/** What MainActivity and AppNavigation hand to every screen below them. */
object LocalProvider {
    val LocalHomeViewModel = staticCompositionLocalOf<HomeViewModel> { error("no HomeViewModel provided") }
    val LocalNavController = staticCompositionLocalOf<NavHostController> { error("no NavHostController provided") }
}
