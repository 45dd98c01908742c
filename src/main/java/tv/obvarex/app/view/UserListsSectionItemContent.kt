/*
 * Renders the UserListCard at an index as a 180 dp PosterCard for lazy-list item content, and an
 * index outside items throws. Clicking the card navigates to the detail screen, whose route comes
 * from passing the card's slug through Slugs.fromPostPath and Screen.Detail.create.
 */
package tv.obvarex.app.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import tv.obvarex.app.data.model.UserListCard
import tv.obvarex.app.navigation.Screen
import tv.obvarex.app.ui.components.PosterCard
import tv.obvarex.app.utils.Slugs

internal class UserListsSectionItemContent(
    private val items: List<UserListCard>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val card = items[index]
        PosterCard(
            title = card.name,
            posterUrl = card.poster,
            onClick = {
                navController.navigate(Screen.Detail.create(Slugs.fromPostPath(card.slug)))
            },
            width = 180.dp,
        )
    }
}
