/*
 * Draws one extra home row for a lazy list index as a PosterRow holding one tab. The row's
 * scrolling follows a bring-into-view spec provided for that row.
 */
package tv.obvarex.app.ui.screens.home

import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import tv.obvarex.app.ui.components.FocusMemory

/**
 * Item content of [HomeContent]'s extra rows: a single-tab [PosterRow] using the row
 * bring-into-view spec.
 */
internal class HomeContentRowItem(
    private val items: List<Pair<String?, RowTab>>,
    private val rowSpec: BringIntoViewSpec,
    private val memory: FocusMemory,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val (title, tab) = items[i]
        // This override applies only inside the PosterRow subtree, and the outer list keeps its
        // own spec.
        CompositionLocalProvider(LocalBringIntoViewSpec provides rowSpec) {
            // A null title becomes an empty string, and index 2 gets the row key "extra2".
            PosterRow(
                title ?: "",
                null,
                "extra$i",
                listOf(tab),
                memory,
            )
        }
    }
}
