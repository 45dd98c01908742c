package tv.obvarex.app.utils

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager

/**
 * A custom immersive list component that changes its background based on the focused item.
 *
 * @param background Composable for the background content. Receives the [CustomImmersiveListBackgroundScope].
 * @param modifier Modifier for the main container.
 * @param listAlignment Alignment for the list content within the container.
 * @param list Composable for the list content. Receives the [CustomImmersiveListScope].
 */
@Composable
fun CustomImmersiveList(
    background: @Composable CustomImmersiveListBackgroundScope.(focusedItem: Int, isScrolling: Boolean) -> Unit,
    modifier: Modifier = Modifier,
    listAlignment: Alignment = Alignment.BottomEnd,
    list: @Composable CustomImmersiveListScope.() -> Unit,
) {
    // The background gets index 0 until an item gains focus.
    var focusedItem by remember { mutableIntStateOf(0) }
    var scrolling by remember { mutableStateOf(false) }

    Box(modifier = modifier) {
        // Drawn first so the list box stacks above it.
        CustomImmersiveListBackgroundScope(this).background(focusedItem, scrolling)

        val focusManager = LocalFocusManager.current

        // hasFocus is true while any descendant holds focus, so the background sees isScrolling
        // true for as long as focus stays anywhere inside the list.
        Box(modifier = Modifier.align(listAlignment).onFocusChanged { scrolling = it.hasFocus }) {
            // Records the focused item index and moves focus into it
            val checkScrolling: (Int) -> Unit =
                remember(focusManager) {
                    {
                        focusedItem = it
                        // Runs right after the index is stored and hands focus to a child of the
                        // item that just gained it.
                        focusManager.moveFocus(FocusDirection.Enter)
                    }
                }
            CustomImmersiveListScope(checkScrolling).list()
        }
    }
}
