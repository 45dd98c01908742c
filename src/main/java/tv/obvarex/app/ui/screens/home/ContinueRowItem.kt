/*
 * Draws one continue-watching entry as a landscape card with an episode caption, a progress bar
 * and a click that opens the watch screen for that episode. Focus is saved in the shared focus
 * memory under a cw- key built from post_id, or from slug when post_id is null.
 */
package tv.obvarex.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import tv.obvarex.app.data.model.ContinueWatchingItem
import tv.obvarex.app.navigation.Screen
import tv.obvarex.app.ui.components.FocusMemory
import tv.obvarex.app.ui.components.LandscapeCard
import tv.obvarex.app.ui.components.focusMemory
import tv.obvarex.app.ui.components.persianDigits
import tv.obvarex.app.utils.Slugs

class ContinueRowItem(
  private val items: List<ContinueWatchingItem>,
  private val memory: FocusMemory,
  private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, i: Int) {
    val item = items[i]
    // Minutes left in the episode, never negative
    val remaining =
      if (item.duration != null && item.timestamp != null)
        ((item.duration - item.timestamp) / 60).coerceAtLeast(0L)
      else null
    val pct = item.progressPercent
    var eyebrow = "قسمت ${persianDigits(item.episode_number ?: 1)}"
    // Zero duration skips the suffix. For example, duration 3000 with timestamp 2900 gives 1 and
    // takes the near-end text, while timestamp 600 gives 40 minutes left.
    if (remaining != null && item.duration!! > 0) {
      eyebrow = if (remaining <= 1) "$eyebrow، رو به پایان"
      else "${persianDigits(remaining)} دقیقه مانده از $eyebrow"
    }
    // progressPercent is divided by 100, so 40 becomes 0.4, and null stays null.
    LandscapeCard(
      modifier = Modifier.focusMemory(memory, "cw-${item.post_id ?: item.slug}"),
      posterUrl = item.poster,
      title = item.name_fa,
      eyebrow = eyebrow,
      progress = if (pct != null) pct / 100f else null,
      onClick =
        remember(nav, item) {
          {
            // The remember(nav, item) call above keeps one click lambda across recompositions
            // until nav or item changes; episode falls back to 1 as in the caption.
            nav.navigate(
              Screen.Watch.create(
                slug = Slugs.fromPostPath(item.slug),
                episode = item.episode_number ?: 1,
              )
            )
          }
        },
    )
  }
}
