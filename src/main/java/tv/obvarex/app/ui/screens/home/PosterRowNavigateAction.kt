package tv.obvarex.app.ui.screens.home

import androidx.navigation.NavHostController
import tv.obvarex.app.navigation.Screen
import tv.obvarex.app.utils.Slugs

/**
 * Click action of a poster card: opens the detail screen for the card's slug.
 */
internal class PosterRowNavigateAction(private val nav: NavHostController, private val card: HomeCard) : () -> Unit {
    override fun invoke() {
        // Each call pushes a new detail destination, so repeated clicks stack duplicates when no
        // navigation options are given.
        nav.navigate(Screen.Detail.create(Slugs.fromPostPath(card.slug)))
    }
}
