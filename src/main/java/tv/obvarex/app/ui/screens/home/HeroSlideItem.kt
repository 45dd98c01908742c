/*
 * Renders one thumbnail of the hero slider for a lazy list index. It marks the thumb as selected
 * by comparing the index with the shared hero index state, builds remembered focus and click
 * handlers, and saves the thumb's focus in the shared focus memory under a key based on the index.
 */
package tv.obvarex.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import tv.obvarex.app.data.model.Slider
import tv.obvarex.app.ui.components.FocusMemory
import tv.obvarex.app.ui.components.focusMemory

/**
 * Item content of the hero's thumbnail row: one [HeroThumb] per slide, marked as
 * selected when it is the current hero index.
 */
internal class HeroSlideItem(
    private val items: List<Slider>,
    private val indexState: MutableIntState,
    private val nav: NavHostController,
    private val memory: FocusMemory,
    private val restingFocus: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val slider = items[i]
        // Reading intValue during composition makes every thumb recompose when the hero index
        // changes, so only one thumb shows as selected.
        val selected = i == indexState.intValue
        // The keys are the state and the index only, so a changed restingFocus reference does not
        // rebuild this handler.
        val onFocus = remember(indexState, i) { HeroSlideFocus(i, indexState, restingFocus) }
        val onClick = remember(nav, slider) { HeroSlideDetail(nav, slider) }
        // The focus key uses the index, so index 3 is stored as "thumb-3".
        HeroThumb(
            slider,
            selected,
            onFocus,
            onClick,
            Modifier.focusMemory(memory, "thumb-$i"),
        )
    }
}
