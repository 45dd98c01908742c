// Stand-in for androidx.tv:tv-material, which the package registries here don't serve: only the
// androidx.tv.material3 members this app calls, handing on to Compose foundation and material3.
// Focus shows the way the real one shows it: the focused container colour, border and scale.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer

class Border(val border: BorderStroke, val shape: Shape = RectangleShape)

class SurfaceColors internal constructor(val containerColor: Color, val contentColor: Color)

class ClickableSurfaceShape internal constructor(val shape: Shape)

class ClickableSurfaceColors internal constructor(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val pressedContainerColor: Color,
)

class ClickableSurfaceScale internal constructor(val scale: Float, val focusedScale: Float)

class ClickableSurfaceBorder internal constructor(val border: Border?, val focusedBorder: Border?)

object SurfaceDefaults {
    /**
     * Content colour defaults to white in this stub, whereas the library's SurfaceDefaults.colors
     * derives it from the container colour with contentColorFor.
     */
    fun colors(containerColor: Color, contentColor: Color = Color.White) = SurfaceColors(containerColor, contentColor)
}

object ClickableSurfaceDefaults {
    fun shape(shape: Shape = RectangleShape) = ClickableSurfaceShape(shape)

    fun colors(
        containerColor: Color = Color.Transparent,
        contentColor: Color = Color.White,
        focusedContainerColor: Color = containerColor,
        pressedContainerColor: Color = focusedContainerColor,
    ) = ClickableSurfaceColors(containerColor, contentColor, focusedContainerColor, pressedContainerColor)

    fun scale(scale: Float = 1f, focusedScale: Float = 1.1f) = ClickableSurfaceScale(scale, focusedScale)

    fun border(border: Border? = null, focusedBorder: Border? = null) = ClickableSurfaceBorder(border, focusedBorder)
}

/** Non-interactive surface. */
@Composable
fun Surface(
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
    colors: SurfaceColors = SurfaceDefaults.colors(Color.Transparent),
    content: @Composable BoxScope.() -> Unit,
) {
    CompositionLocalProvider(LocalContentColor provides colors.contentColor) {
        Box(modifier.clip(shape).background(colors.containerColor, shape), content = content)
    }
}

/** Focusable, clickable surface: select (D-pad centre / Enter) or a tap runs [onClick]. */
@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    scale: ClickableSurfaceScale = ClickableSurfaceDefaults.scale(),
    border: ClickableSurfaceBorder = ClickableSurfaceDefaults.border(),
    shape: ClickableSurfaceShape = ClickableSurfaceDefaults.shape(),
    colors: ClickableSurfaceColors = ClickableSurfaceDefaults.colors(),
    content: @Composable BoxScope.() -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val pressed by interaction.collectIsPressedAsState()
    // The container colour follows only the pressed and focused states here, and contentColor
    // stays the same in every state, while the library also has focused, pressed and disabled
    // content colours and a disabled container colour.
    val container = when {
        pressed -> colors.pressedContainerColor
        focused -> colors.focusedContainerColor
        else -> colors.containerColor
    }
    val edge = if (focused) border.focusedBorder ?: border.border else border.border
    // Only focus changes the scale in this stub, whereas the library's ClickableSurfaceScale also
    // has pressed and disabled scales.
    val factor = if (focused) scale.focusedScale else scale.scale
    CompositionLocalProvider(LocalContentColor provides colors.contentColor) {
        Box(
            modifier
                .graphicsLayer { scaleX = factor; scaleY = factor }
                .clip(shape.shape)
                .background(container, shape.shape)
                .then(if (edge != null) Modifier.border(edge.border, edge.shape) else Modifier)
                .clickable(interactionSource = interaction, indication = null, enabled = enabled, onClick = onClick),
            content = content,
        )
    }
}
