/*
 * On focus, stores this slide's position in the shared index state and clears the resting-focus
 * flag.
 */
package tv.obvarex.app.ui.screens.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class HeroSlideFocus(
  private val i: Int,
  private val index: MutableIntState,
  private val restingFocus: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    index.intValue = i
    restingFocus.value = false
  }
}
