/*
 * A round, focusable back button for TV screens. It wraps a white arrow icon in a clickable
 * tv-material3 Surface that restyles itself when focused. The caller supplies the action through
 * onClick, and the caller's modifier is extended with a fixed 50 dp size.
 */
package tv.obvarex.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Surface
import tv.obvarex.app.ui.theme.buttonSelectedColor
import tv.obvarex.app.ui.theme.white

@Composable
fun TvBackButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // On focus, the surface scales to 1.12x, so 50 dp draws at about 56 dp. Its fill changes from
    // 45%-opaque black to buttonSelectedColor, and a 2 dp white ring appears. CircleShape is
    // passed to the ring too, so it follows the circle.
    Surface(
        onClick = onClick,
        shape = ClickableSurfaceDefaults.shape(CircleShape),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.12f),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color.Black.copy(alpha = 0.45f),
            focusedContainerColor = buttonSelectedColor
        ),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(2.dp, white),
                shape = CircleShape
            )
        ),
        modifier = modifier
            .size(50.dp)
    ) {
        // The icon is tinted white so it stays visible on both fills, and contentDescription gives
        // accessibility services a spoken label.
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "بازگشت",
            tint = white
        )
    }
}
