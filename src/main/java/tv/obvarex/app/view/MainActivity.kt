/*
 * Starts the app's TV activity. It prepares the domain resolver from saved values and refreshes it
 * when the current region is IR, then builds the Compose tree. That tree forces right-to-left
 * layout, exposes the home view model through a composition local, applies the app theme and a
 * full-screen background surface, and hands control to navigation at the splash route.
 */
package tv.obvarex.app.view

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.obvarex.app.data.local.ServerManager
import tv.obvarex.app.data.model.Region
import tv.obvarex.app.data.remote.IrDomainResolver
import tv.obvarex.app.navigation.AppNavigation
import tv.obvarex.app.navigation.Screen
import tv.obvarex.app.ui.theme.IxbeNixTvTheme
import tv.obvarex.app.ui.theme.backgroundColor
import tv.obvarex.app.utils.LocalProvider

class MainActivity : ComponentActivity() {
    // Shared across the app — accessible from any screen via LocalProvider.LocalHomeViewModel
    val homeViewModel: HomeViewModel by viewModel()
    /**
     * Koin resolves both dependencies lazily on first access, which happens in onCreate before
     * setContent.
     */
    private val serverManager: ServerManager by inject()
    private val irDomainResolver: IrDomainResolver by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Seed the domain resolver from persisted values, then refresh it
        // only when the IR region is active.
        irDomainResolver.seedFromPersisted()
        // The region is read once per onCreate, so this activity does not refresh the resolver
        // again if the region changes later.
        if (serverManager.currentRegion() == Region.IR) {
            irDomainResolver.refresh()
        }
        setContent {
            // Right-to-left applies to every composable below, whatever the device locale.
            CompositionLocalProvider(
                LocalLayoutDirection provides LayoutDirection.Rtl,
                LocalProvider.LocalHomeViewModel provides homeViewModel
            ) {
                IxbeNixTvTheme {
                    Surface(
                        modifier = Modifier.fillMaxSize().background(backgroundColor),
                        shape = RectangleShape,
                        colors = SurfaceDefaults.colors(backgroundColor)
                    ) {
                        // Navigation gets the same ServerManager instance used above.
                        AppNavigation(Screen.Splash.route, serverManager)
                    }
                }
            }
        }
    }
}
