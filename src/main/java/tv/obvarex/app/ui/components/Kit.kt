/*
 * Shared TV UI kit made of digit-conversion helpers, focus-restore and shimmer modifiers, a
 * cropping network image, and focusable chips, buttons, cards, settings rows and a confirmation
 * dialog. Every clickable piece except the dialog itself goes through the private `KitSurface`,
 * which gives them one focused look: a white 2dp ring, a scale-up and a focused fill. Callers
 * therefore choose only shape, colours and content. `focusMemory` works with a FocusMemory object
 * owned by the screen: the focused element writes its key there, and a matching `pending` key
 * pulls focus back on return.
 */
package tv.obvarex.app.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import tv.obvarex.app.ui.theme.backgroundColor
import tv.obvarex.app.ui.theme.buttonSelectedColor
import tv.obvarex.app.ui.theme.dangerColor
import tv.obvarex.app.ui.theme.hairline
import tv.obvarex.app.ui.theme.brandDeep
import tv.obvarex.app.ui.theme.mediumTextColor
import tv.obvarex.app.ui.theme.surfaceLow
import tv.obvarex.app.ui.theme.surfaceMid
import tv.obvarex.app.ui.theme.white
import tv.obvarex.app.utils.ConvertNumbers
import tv.obvarex.app.utils.customFont

/** Side margin of every screen's content. */
val gutter: Dp = 48.dp

/**
 * Any value is first turned into text with `toString`, so a Float such as 8.5 reaches
 * `ConvertNumbers` exactly as `toString` prints it.
 */
fun persianDigits(value: Any): String = ConvertNumbers.convertToPersianDigits(value.toString())
/**
 * The one-argument call resolves to the top-level function, not back to this extension, because
 * the extension takes no argument.
 */
fun Number.persianDigits(): String = persianDigits(this)
fun String.persianDigits(): String = persianDigits(this)

/**
 * Records [key] in [memory] while this element (or a child) holds focus, and takes focus back when
 * the screen returns with [FocusMemory.pending] set to that key.
 */
@Composable
fun Modifier.focusMemory(memory: FocusMemory, key: String): Modifier {
    // Remembered so the same requester stays attached to this element across recompositions.
    val requester = remember { FocusRequester() }
    // Runs on first composition and again whenever `key` changes. If `requestFocus` throws,
    // `pending` is left set rather than cleared.
    LaunchedEffect(key) {
        if (memory.pending == key && runCatching { requester.requestFocus() }.isSuccess) memory.pending = null
    }
    // `hasFocus` is also true when a descendant is focused, so a container records its key while
    // any child inside it holds focus.
    return focusRequester(requester).onFocusChanged { if (it.hasFocus) memory.key = key }
}

/** Pulsing placeholder fill for skeletons. */
@Composable
fun Modifier.shimmer(shape: Shape = RoundedCornerShape(12.dp)): Modifier {
    // Alpha swings between 0.35 and 0.8 over 900 ms each way and then reverses, so one full pulse
    // takes 1.8 s.
    val pulse by rememberInfiniteTransition(label = "shimmer").animateFloat(
        initialValue = 0.35f,
        targetValue = 0.8f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "shimmer",
    )
    // `alpha` wraps the background, so the `surfaceMid` fill itself pulses in the given shape.
    return alpha(pulse).background(surfaceMid, shape)
}

/**
 * Crop scales the image to cover its bounds and cuts off the overflow, so the caller's size or
 * aspect ratio decides the visible frame. `model` goes to Coil unchanged.
 */
@Composable
fun NetImage(model: Any?, contentDescription: String?, modifier: Modifier = Modifier) {
    AsyncImage(model = model, contentDescription = contentDescription, modifier = modifier, contentScale = ContentScale.Crop)
}

/** The one focus look of the kit: brand fill, white ring and a slight zoom. */
@Composable
private fun KitSurface(
    onClick: () -> Unit,
    modifier: Modifier,
    shape: Shape,
    container: Color,
    focusedContainer: Color = buttonSelectedColor,
    enabled: Boolean = true,
    focusedScale: Float = 1.05f,
    content: @Composable BoxScope.() -> Unit,
) = Surface(
    onClick = onClick,
    modifier = modifier,
    enabled = enabled,
    shape = ClickableSurfaceDefaults.shape(shape),
    colors = ClickableSurfaceDefaults.colors(containerColor = container, focusedContainerColor = focusedContainer),
    border = ClickableSurfaceDefaults.border(focusedBorder = Border(BorderStroke(2.dp, white), shape)),
    scale = ClickableSurfaceDefaults.scale(focusedScale = focusedScale),
    content = content,
)

/**
 * `RoundedCornerShape(50)` gives full pill ends. `selected` changes only the resting fill and the
 * font weight; the focused fill is KitSurface's default in both states.
 */
@Composable
fun TvChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    KitSurface(onClick, modifier, RoundedCornerShape(50), if (selected) brandDeep else surfaceLow) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp),
            color = white,
            fontSize = 16.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            fontFamily = customFont,
        )
    }
}

@Composable
fun TvButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: TvButtonStyle = TvButtonStyle.Glass,
    enabled: Boolean = true,
    fullWidth: Boolean = false,
) {
    // `style` picks the resting fill, but a disabled button always rests on `surfaceLow` with
    // `mediumTextColor` text, whatever its style.
    val container = when (style) {
        TvButtonStyle.Primary -> buttonSelectedColor
        TvButtonStyle.Glass -> white.copy(alpha = 0.10f)
        TvButtonStyle.Danger -> dangerColor
    }
    // Glass brightens from 10% to 22% white on focus. Primary and Danger keep the same fill, so
    // their focus shows only through the ring and the zoom.
    val focused = if (style == TvButtonStyle.Glass) white.copy(alpha = 0.22f) else container
    // `fullWidth` appends `fillMaxWidth` after the caller's modifier instead of replacing it.
    KitSurface(
        onClick,
        if (fullWidth) modifier.fillMaxWidth() else modifier,
        RoundedCornerShape(24.dp),
        if (enabled) container else surfaceLow,
        focused,
        enabled,
    ) {
        // Centring relies on the BoxScope that KitSurface gives its content.
        Text(
            label,
            modifier = Modifier.align(Alignment.Center).padding(horizontal = 30.dp, vertical = 11.dp),
            color = if (enabled) white else mediumTextColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = customFont,
        )
    }
}

/** The text fields' look: the login fields and the search box. */
@Composable
fun tvFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedContainerColor = surfaceMid,
    unfocusedContainerColor = surfaceLow,
    cursorColor = white,
    focusedBorderColor = white,
    unfocusedBorderColor = hairline,
)

/** Portrait poster with its title under it; [cardModifier] goes on the focusable card itself. */
@Composable
fun PosterCard(
    title: String?,
    posterUrl: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 150.dp,
    cardModifier: Modifier = Modifier,
) {
    // The card fills the column's width at 2:3, so the default 150dp width gives a 225dp-tall
    // poster.
    Column(modifier.width(width)) {
        // Resting and focused fills are both `surfaceLow`, so focus shows only as ring and zoom.
        // `cardModifier` lands on the focusable Surface, which is where focus requesters or
        // `focusMemory` must attach.
        KitSurface(onClick, cardModifier.fillMaxWidth().aspectRatio(2f / 3f), RoundedCornerShape(14.dp), surfaceLow, surfaceLow) {
            NetImage(posterUrl, title, Modifier.fillMaxSize())
        }
        Spacer(Modifier.height(8.dp))
        Text(
            title.orEmpty(),
            color = mediumTextColor,
            fontSize = 15.sp,
            fontFamily = customFont,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Wide card: image, optional title and eyebrow under it, a progress bar at its foot. */
@Composable
fun LandscapeCard(
    posterUrl: String?,
    title: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    eyebrow: String? = null,
    progress: Float? = null,
    width: Dp = 260.dp,
    content: @Composable BoxScope.() -> Unit = {},
) {
    // At the default 260dp width, the 16:9 image is 146.25dp tall.
    Column(modifier.width(width)) {
        KitSurface(onClick, Modifier.fillMaxWidth().aspectRatio(16f / 9f), RoundedCornerShape(14.dp), surfaceLow, surfaceLow) {
            NetImage(posterUrl, title, Modifier.fillMaxSize())
            // Caller content is drawn over the image and under the progress bar.
            content()
            if (progress != null) {
                Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp).background(white.copy(alpha = 0.25f))) {
                    // `progress` is clamped to 0..1: 0.5 fills 130dp of a 260dp card, 1.4 fills
                    // all of it, and a negative value fills nothing.
                    Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).fillMaxHeight().background(buttonSelectedColor))
                }
            }
        }
        // Title and eyebrow are independent; either, both or neither may appear under the image.
        if (title != null) {
            Spacer(Modifier.height(8.dp))
            Text(title, color = white, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = customFont, maxLines = 1)
        }
        if (eyebrow != null) {
            Text(eyebrow, color = mediumTextColor, fontSize = 14.sp, fontFamily = customFont, maxLines = 1)
        }
    }
}

/** A settings line: icon, title and the current value; [destructive] paints it in the danger colour. */
@Composable
fun SettingRow(
    title: String,
    value: String?,
    onClick: () -> Unit,
    @DrawableRes icon: Int,
    modifier: Modifier = Modifier,
    destructive: Boolean = false,
) {
    val tone = if (destructive) dangerColor else white
    // Full-width rows zoom only 2% on focus instead of the kit's default 5%.
    KitSurface(onClick, modifier.fillMaxWidth(), RoundedCornerShape(14.dp), surfaceLow, focusedScale = 1.02f) {
        Row(Modifier.padding(horizontal = 18.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(painterResource(icon), null, modifier = Modifier.size(24.dp), tint = tone)
            Spacer(Modifier.width(14.dp))
            // The weight lets the title take the spare width, which pushes any value text to the
            // far end.
            Text(title, modifier = Modifier.weight(1f), color = tone, fontSize = 17.sp, fontFamily = customFont)
            // A null value leaves only the icon and the title in the row.
            if (value != null) Text(value, color = mediumTextColor, fontSize = 16.sp, fontFamily = customFont)
        }
    }
}

/** Confirmation dialog; focus starts on the confirm button. */
@Composable
fun TvDialog(
    title: String,
    body: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    destructive: Boolean = false,
    cancelLabel: String = "انصراف",
) {
    // Created outside the Dialog and remembered, so the effect at the end can reach the confirm
    // button.
    val confirm = remember { FocusRequester() }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.width(460.dp).background(backgroundColor, RoundedCornerShape(22.dp)).padding(30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(title, color = white, fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = customFont)
            Spacer(Modifier.height(10.dp))
            Text(body, color = mediumTextColor, fontSize = 16.sp, fontFamily = customFont, textAlign = TextAlign.Center)
            Spacer(Modifier.height(24.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // `destructive` switches the confirm button from Primary to Danger styling.
                TvButton(
                    confirmLabel,
                    onConfirm,
                    Modifier.focusRequester(confirm),
                    if (destructive) TvButtonStyle.Danger else TvButtonStyle.Primary,
                )
                // Cancel calls `onDismiss`, the same callback the Dialog uses for its own dismiss
                // requests.
                TvButton(cancelLabel, onDismiss)
            }
        }
    }
    // Runs once when the dialog first composes; a failed focus request is swallowed instead of
    // thrown.
    LaunchedEffect(Unit) { runCatching { confirm.requestFocus() } }
}
