/*
 * Renders one genre from items as an unselected chip labelled with its name, or blank when the
 * name is null; clicking it opens that genre.
 */
package tv.obvarex.app.ui.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import tv.obvarex.app.data.model.Genre
import tv.obvarex.app.ui.components.TvChip

class GenreItemContent(
    private val items: List<Genre>,
    private val onOpenGenre: (id: Long?, title: String?) -> Unit?
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val g = items[index]
        val name = g.name ?: ""
        val onClick: () -> Unit = remember(g, onOpenGenre) {
            {
                val id = g.id
                // A genre with no id does nothing when clicked, and a null name is passed on as an
                // empty string.
                if (id != null) {
                    onOpenGenre(id, g.name ?: "")
                }
            }
        }
        TvChip(name, false, onClick)
    }
}
