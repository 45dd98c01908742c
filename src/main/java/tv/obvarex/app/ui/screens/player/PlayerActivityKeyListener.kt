package tv.obvarex.app.ui.screens.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/** Records the time of any key press and shows the controls unless the options panel or a
 *  fault is up. The event is never consumed. */
internal class PlayerActivityKeyListener(
    private val lastInputAt: MutableLongState,
    private val optionsOpen: MutableState<Boolean>,
    private val fault: MutableState<PlayerFault?>,
    private val controlsVisible: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown) {
            // This is wall-clock milliseconds, so any idle timeout that reads lastInputAt must
            // compare it with System.currentTimeMillis.
            lastInputAt.longValue = System.currentTimeMillis()
            if (!optionsOpen.value && fault.value == null) controlsVisible.value = true
        }
        // Returning false lets the same press still reach the handlers that act on it.
        return false
    }
}
