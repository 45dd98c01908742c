/*
 * Defines the app's colour constants and wraps content in a Material 3 dark scheme built from five
 * of them. The other constants are not part of the scheme and are used only where a screen names
 * them.
 */
package tv.obvarex.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val backgroundColor = Color(0xFF0C0A12)
val panelColor = Color(0xFF15121D)
val surfaceLow = Color(0xFF1A1624)
val surfaceMid = Color(0xFF262033)
/**
 * White with alpha 0x24 out of 0xFF, so it draws as a faint line over any background.
 */
val hairline = Color(0x24FFFFFF)
val brandDeep = Color(0xFF4A0E8C)
val buttonSelectedColor = Color(0xFF8700F2)
val white = Color(0xFFFFFFFF)
val mediumTextColor = Color(0xFFC4BFD0)
val mutedTextColor = Color(0xFF8C8699)
val dangerColor = Color(0xFFFF5C6C)
val yellowColor = Color(0xFFFFC53D)

/** Dark theme of the TV app; screens set their own colours from the values above. */
@Composable
fun IxbeNixTvTheme(content: @Composable () -> Unit) {
    // Roles not named here keep darkColorScheme's defaults.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = buttonSelectedColor,
            background = backgroundColor,
            surface = panelColor,
            onPrimary = white,
            onBackground = white,
            onSurface = white,
            error = dangerColor,
        ),
        content = content,
    )
}
