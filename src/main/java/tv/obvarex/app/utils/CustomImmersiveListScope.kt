package tv.obvarex.app.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged

/**
 * Scope for building the list items of the [CustomImmersiveList].
 */
class CustomImmersiveListScope(private val onFocused: (index: Int) -> Unit) {
    /**
     * Triggers the update of the background when this item gains focus.
     */
    fun Modifier.immersiveListItem(index: Int): Modifier = onFocusChanged { if (it.isFocused) onFocused(index) }
}
