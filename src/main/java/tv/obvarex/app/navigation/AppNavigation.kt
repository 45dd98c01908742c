/*
 * Builds the app's navigation graph: one NavHost whose destinations are keyed by Screen routes.
 * Each destination turns its back-stack arguments into screen parameters and wires the screen's
 * callbacks to navigation calls. The controller is also published through
 * `LocalProvider.LocalNavController`, so nested composables can navigate with the same instance.
 * Start-up goes from Splash to Home or ServerSelect, depending on whether a server is already
 * chosen. Region changes and logout use `restart` to clear the stack, while other moves push an
 * entry and `back` pops one.
 */
package tv.obvarex.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import tv.obvarex.app.data.local.ServerManager
import tv.obvarex.app.ui.screens.archive.ArchiveScreen
import tv.obvarex.app.ui.screens.auth.LoginScreen
import tv.obvarex.app.ui.screens.detail.DetailScreen
import tv.obvarex.app.ui.screens.player.PlayerScreen
import tv.obvarex.app.ui.screens.player.TrailerScreen
import tv.obvarex.app.ui.screens.profile.ProfileScreen
import tv.obvarex.app.ui.screens.search.SearchScreen
import tv.obvarex.app.ui.screens.server.ServerSelectScreen
import tv.obvarex.app.ui.screens.splash.SplashScreen
import tv.obvarex.app.utils.LocalProvider

/** Opens [route] as the only destination left on the back stack. */
private fun NavHostController.restart(route: String) = navigate(route) { popUpTo(0) { inclusive = true } }

/**
 * `serverManager` is queried only when the splash finishes, not when this composable is composed.
 */
@Composable
fun AppNavigation(startDestination: String, serverManager: ServerManager) {
    // `rememberNavController` keeps one controller across recompositions; all the lambdas below
    // capture it.
    val nav = rememberNavController()
    val back: () -> Unit = { nav.popBackStack() }
    // Shared by Search, Archive and Detail's related titles. Opening a title from Detail pushes
    // another Detail entry, so back returns to the previous title.
    val openDetail: (String) -> Unit = { nav.navigate(Screen.Detail.create(it)) }
    CompositionLocalProvider(LocalProvider.LocalNavController provides nav) {
        NavHost(nav, startDestination) {
            // Restarting from Splash removes it from the stack, so back from Home or ServerSelect
            // cannot reach it.
            composable(Screen.Splash.route) {
                SplashScreen(onFinish = {
                    nav.restart(if (serverManager.isSelected()) Screen.Home.route else Screen.ServerSelect.route)
                })
            }
            // The region changed, so nothing loaded for the old one stays on the stack.
            composable(Screen.ServerSelect.route) {
                // ServerSelect is also pushed from Profile; restarting here drops that Profile
                // entry as well.
                ServerSelectScreen(serverManager, onRegionSelected = { nav.restart(Screen.Home.route) })
            }
            composable(Screen.Home.route) { AppNavigationSingletons.homeScreen() }
            // Success and back both pop, which returns the user to whichever screen pushed Login,
            // for example Detail after a watch attempt.
            composable(Screen.Login.route) { LoginScreen(onLoggedIn = back, onBack = back) }
            composable(Screen.Search.route) { SearchScreen(onOpenPost = openDetail, onBack = back) }
            // Logging out restarts at Home, so no screen opened while signed in stays on the
            // stack.
            composable(Screen.Profile.route) {
                ProfileScreen(
                    onBack = back,
                    onLoggedOut = { nav.restart(Screen.Home.route) },
                    onChangeServer = { nav.navigate(Screen.ServerSelect.route) },
                )
            }
            // A missing slug becomes an empty string through `orEmpty`, never null.
            composable(
                Screen.Detail.route,
                arguments = listOf(navArgument(Screen.Detail.ARG_SLUG) { type = NavType.StringType }),
            ) { entry ->
                val slug = entry.arguments?.getString(Screen.Detail.ARG_SLUG).orEmpty()
                // Episode navigation reuses the slug read above. The genre id is written as text
                // into the Archive genres argument together with the genre title.
                DetailScreen(
                    slug = slug,
                    onBack = back,
                    onPlayEpisode = { nav.navigate(Screen.Watch.create(slug, it)) },
                    onTrailer = { nav.navigate(Screen.Trailer.create(it)) },
                    onOpenGenre = { id, title -> nav.navigate(Screen.Archive.create(genres = id.toString(), title = title)) },
                    onOpenRelated = openDetail,
                    onNeedLogin = { nav.navigate(Screen.Login.route) },
                    onNeedProfile = { nav.navigate(Screen.Profile.route) },
                )
            }
            // `Bundle.getInt` returns 0 for an absent key, so the fallback of 1 applies only when
            // the whole arguments bundle is null.
            composable(
                Screen.Watch.route,
                arguments = listOf(
                    navArgument(Screen.Watch.ARG_SLUG) { type = NavType.StringType },
                    navArgument(Screen.Watch.ARG_EPISODE) { type = NavType.IntType },
                ),
            ) { entry ->
                PlayerScreen(
                    slug = entry.arguments?.getString(Screen.Watch.ARG_SLUG).orEmpty(),
                    episode = entry.arguments?.getInt(Screen.Watch.ARG_EPISODE) ?: 1,
                    onBack = back,
                )
            }
            // All four Archive keys are optional strings defaulting to an empty string, so a route
            // may leave any of them out.
            composable(
                Screen.Archive.route,
                arguments = listOf(Screen.Archive.ARG_TYPE_ID, Screen.Archive.ARG_MEDIA_TYPE, Screen.Archive.ARG_GENRES, Screen.Archive.ARG_TITLE)
                    .map { name -> navArgument(name) { type = NavType.StringType; defaultValue = "" } },
            ) { entry ->
                // Archive.create writes every key; an empty value stands for null.
                val arg = { name: String -> entry.arguments?.getString(name)?.takeIf { it.isNotEmpty() } }
                // The type id passes through `toIntOrNull`: "12" gives 12, while an empty or
                // non-numeric value gives null.
                ArchiveScreen(
                    initialTypeId = arg(Screen.Archive.ARG_TYPE_ID)?.toIntOrNull(),
                    mediaType = arg(Screen.Archive.ARG_MEDIA_TYPE),
                    genres = arg(Screen.Archive.ARG_GENRES),
                    title = arg(Screen.Archive.ARG_TITLE),
                    onOpenPost = openDetail,
                    onBack = back,
                )
            }
            // The trailer id is declared as a Long; 0L is used only when the arguments bundle is
            // null.
            composable(
                Screen.Trailer.route,
                arguments = listOf(navArgument(Screen.Trailer.ARG_TRAILER_ID) { type = NavType.LongType }),
            ) { entry ->
                TrailerScreen(trailerId = entry.arguments?.getLong(Screen.Trailer.ARG_TRAILER_ID) ?: 0L, onBack = back)
            }
        }
    }
}
