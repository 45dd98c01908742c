/*
 * Renders one genre tile in a home row: a fixed-width landscape card with the genre poster, a dark
 * vertical gradient, and the genre title drawn in bold at the bottom. Clicking opens the archive
 * screen filtered by that genre's id, and focus is remembered under a per-genre key.
 */
package tv.obvarex.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.tv.material3.Text
import tv.obvarex.app.data.model.FeedGenre
import tv.obvarex.app.navigation.Screen
import tv.obvarex.app.ui.components.FocusMemory
import tv.obvarex.app.ui.components.LandscapeCard
import tv.obvarex.app.ui.components.focusMemory
import tv.obvarex.app.ui.theme.white
import tv.obvarex.app.utils.customFont

class GenreRowItem(
  private val items: List<FeedGenre>,
  private val memory: FocusMemory,
  private val nav: NavHostController,
) {
  @Composable
  public operator fun invoke(scope: LazyItemScope, index: Int) {
    val genre = items[index]
    // A missing title becomes an empty label, so the overlay text is never null.
    val label = genre.title ?: ""
    // The card's own title is null, and the overlay below draws the label instead.
    LandscapeCard(
      modifier = Modifier.focusMemory(memory, "genre-${genre.id}"),
      posterUrl = genre.poster,
      title = null,
      onClick =
        remember(nav, genre) {
          {
            // The archive filter takes the genre id as a string, alongside the display title.
            nav.navigate(
              Screen.Archive.create(
                genres = genre.id.toString(),
                title = genre.title,
              )
            )
          }
        },
      width = 178.dp,
    ) {
      // Drawn before the text so the label sits on top; it darkens from 15% to 78% black toward
      // the bottom, behind the label.
      Box(
        modifier =
          Modifier.fillMaxSize()
            .background(
              Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.15f), Color.Black.copy(alpha = 0.78f)))
            )
      )
      Text(
        modifier =
          Modifier.align(Alignment.BottomStart).padding(horizontal = 12.dp, vertical = 9.dp),
        text = label,
        fontFamily = customFont,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        color = white,
        maxLines = 1,
      )
    }
  }
}
