/*
 * Draws one archive grid cell by index. It casts the item to a post card and draws a poster that
 * opens the post by its converted slug. The first card of the full list gets initial focus, and
 * each card is tracked by focus memory.
 */
package tv.obvarex.app.ui.screens.archive

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import tv.obvarex.app.data.model.PostCard
import tv.obvarex.app.ui.components.FocusMemory
import tv.obvarex.app.ui.components.PosterCard
import tv.obvarex.app.ui.components.focusMemory
import tv.obvarex.app.utils.Slugs

class GridItemContent(
    private val items: List<Any?>,
    private val allItems: List<Any?>,
    private val firstFocus: FocusRequester,
    private val memory: FocusMemory,
    private val onOpenPost: (String) -> Unit
) {
    @Composable
    fun LazyGridItemScope.invoke(index: Int) {
        // The cast throws if the item at this index is not a PostCard.
        val post = items[index] as PostCard
        // Position is taken from allItems, not items. indexOf matches by equality and gives -1
        // when the post is absent, so only a card equal to allItems' first entry gets firstFocus.
        val stable = allItems.indexOf(post)
        // The first card takes initial focus; every card takes part in focus memory.
        PosterCard(
            post.name,
            post.poster,
            { onOpenPost(Slugs.fromPostPath(post.slug)) },
            Modifier.fillMaxWidth(),
            200.dp,
            (if (stable == 0) Modifier.focusRequester(firstFocus) else Modifier)
                .focusMemory(memory, "a-${post.id ?: post.slug}")
        )
    }
}
