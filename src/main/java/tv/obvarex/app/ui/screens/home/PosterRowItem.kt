package tv.obvarex.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import tv.obvarex.app.ui.components.FocusMemory
import tv.obvarex.app.ui.components.PosterCard
import tv.obvarex.app.ui.components.focusMemory

/**
 * Item content of [PosterRow]: a [PosterCard] whose focus is remembered under a key
 * built from the row, the tab and the card's id (or slug).
 */
internal class PosterRowItem(
    private val items: List<HomeCard>,
    private val nav: NavHostController,
    private val memory: FocusMemory,
    private val rowKey: String,
    private val tab: RowTab,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val card = items[i]
        // Keyed on the card, so a changed card gets a new click action for its own slug.
        val onClick = remember(nav, card) { PosterRowNavigateAction(nav, card) }
        PosterCard(
            title = card.name,
            posterUrl = card.poster,
            onClick = onClick,
            modifier =
                Modifier.focusMemory(
                    memory,
                    "$rowKey-${tab.label}-${card.id ?: card.slug}",
                ),
        )
    }
}
