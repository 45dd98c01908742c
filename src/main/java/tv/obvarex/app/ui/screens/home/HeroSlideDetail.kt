/*
 * Click handler that opens the detail screen for one slide, converting its post path slug before
 * navigating.
 */
package tv.obvarex.app.ui.screens.home

import androidx.navigation.NavHostController
import tv.obvarex.app.data.model.Slider
import tv.obvarex.app.navigation.Screen
import tv.obvarex.app.utils.Slugs

internal class HeroSlideDetail(
  private val nav: NavHostController,
  private val slide: Slider,
) : () -> Unit {
  override fun invoke() {
    nav.navigate(Screen.Detail.create(Slugs.fromPostPath(slide.slug)))
  }
}
