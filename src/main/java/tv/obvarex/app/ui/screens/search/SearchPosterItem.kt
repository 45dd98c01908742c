package tv.obvarex.app.ui.screens.search

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.obvarex.app.data.model.PostCard
import tv.obvarex.app.ui.components.FocusMemory
import tv.obvarex.app.ui.components.PosterCard
import tv.obvarex.app.ui.components.focusMemory

/**
 * Grid-item composable for the search result posters.
 *
 * `memory` tags each poster for focus restoration under the key `r-<id or slug>`; the click
 * action is remembered per `onOpenPost` + `card`.
 */
internal class SearchPosterItem(
    private val items: List<PostCard>,
    private val memory: FocusMemory,
    private val onOpenPost: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val card = items[index]
        // Keyed on both inputs, the same click object survives recomposition and is rebuilt only
        // when onOpenPost or card changes.
        val onClick = remember(onOpenPost, card) { PosterOpenAction(onOpenPost, card) }
        PosterCard(
            title = card.name,
            posterUrl = card.poster,
            onClick = onClick,
            width = 116.dp,
            modifier = Modifier.focusMemory(memory, "r-${card.id ?: card.slug}"),
        )
    }
}
