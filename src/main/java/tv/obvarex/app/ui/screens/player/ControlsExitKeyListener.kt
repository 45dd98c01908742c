/*
 * Turns a key-down of D-pad Up into a call to onLeaveActions and consumes it; all other events,
 * including the matching key-up, return false unconsumed.
 */
package tv.obvarex.app.ui.screens.player

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class ControlsExitKeyListener(
    private val onLeaveActions: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean =
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) {
            onLeaveActions()
            true
        } else {
            false
        }
}
