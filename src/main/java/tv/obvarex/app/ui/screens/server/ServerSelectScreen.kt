/*
 * Shows the first-run server picker: a full-screen layout with two focusable cards, one for
 * Region.IR and one for Region.EU, and a modal confirmation overlay drawn above them. The single
 * state value, pending, connects the pieces: clicking a card stores its region, a non-null value
 * composes ConfirmDialog, and Cancel or Back clears it again. On confirm, the region goes to
 * ServerManager, the IR choice also calls IrDomainResolver.refresh(), and then the caller's
 * callback runs. Focus moves between the first card and the dialog's confirm button through two
 * FocusRequesters and LaunchedEffects, so the D-pad always has a target.
 */
package tv.obvarex.app.ui.screens.server

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import org.koin.compose.koinInject
import tv.obvarex.app.R
import tv.obvarex.app.data.local.ServerManager
import tv.obvarex.app.data.model.Region
import tv.obvarex.app.data.remote.IrDomainResolver
import tv.obvarex.app.ui.theme.backgroundColor
import tv.obvarex.app.ui.theme.buttonSelectedColor
import tv.obvarex.app.ui.theme.mediumTextColor
import tv.obvarex.app.ui.theme.white
import tv.obvarex.app.utils.customFont

/** Purple accent for the Iran server, blue accent for the international one. */
private val IranAccent = Color(0xFF9333EA)
private val WorldAccent = Color(0xFF38BDF8)

/**
 * Opening screen: the user picks a server — Iran (IR) or international (EU).
 * Both cards are always enabled; choosing one after confirming persists the
 * region via [ServerManager] and then invokes [onRegionSelected].
 */
@Composable
fun ServerSelectScreen(
    serverManager: ServerManager,
    onRegionSelected: () -> Unit,
) {
    // Attached to the IR card only, so that card takes focus on first display and after every
    // cancel.
    val firstFocus = remember { FocusRequester() }
    // Card currently awaiting confirmation (null = dialog closed).
    var pending by remember { mutableStateOf<Region?>(null) }
    // Used to kick off a domain refresh as soon as the user picks the Iran server.
    val irDomainResolver = koinInject<IrDomainResolver>()

    // Children are drawn in order: background image, then the card column, then the dialog overlay
    // on top. The dialog must stay last in this Box to cover and dim the cards.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
    ) {
        // FillBounds stretches the banner to the full screen and ignores its aspect ratio. The
        // 0.18 alpha keeps it faint behind the text.
        Image(
            painter = painterResource(R.drawable.banner_background),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .alpha(0.18f),
            contentScale = ContentScale.FillBounds,
        )

        // The 60/48 dp padding keeps the content inside the screen edges, and Center arrangement
        // places the whole group in the middle.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 60.dp, vertical = 48.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.drawable.main_icon),
                    contentDescription = null,
                    modifier = Modifier.size(56.dp),
                )
                Spacer(modifier = Modifier.width(14.dp))
                Text(
                    text = "فلیکس دراما",
                    color = white,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = customFont,
                )
            }

            Spacer(modifier = Modifier.height(14.dp))

            Text(
                text = "سرور مورد نظر خود را انتخاب کنید",
                color = mediumTextColor,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = customFont,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(52.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(36.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The only card with a focus requester, so it is the default D-pad target.
                // Clicking it just opens the dialog, and nothing is saved until the user confirms.
                ServerCard(
                    region = Region.IR,
                    accent = IranAccent,
                    modifier = Modifier.focusRequester(firstFocus),
                    onClick = { pending = Region.IR },
                )
                ServerCard(
                    region = Region.EU,
                    accent = WorldAccent,
                    onClick = { pending = Region.EU },
                )
            }
        }

        // The region captured here is the one shown and saved. pending is not cleared on confirm,
        // so the overlay stays composed while onRegionSelected runs.
        pending?.let { region ->
            ConfirmDialog(
                region = region,
                onConfirm = {
                    serverManager.setRegion(region)
                    if (region == Region.IR) {
                        // Start the domain refresh right away.
                        irDomainResolver.refresh()
                    }
                    onRegionSelected()
                },
                onDismiss = { pending = null },
            )
        }
    }

    // Keyed on pending, so the effect restarts on every change but acts only when it is null. That
    // happens on first composition, which gives initial focus, and after a dismiss. When pending
    // becomes non-null, the dialog's own effect moves focus to its confirm button instead.
    LaunchedEffect(pending) {
        // Re-focus the first card whenever the dialog closes so D-pad keeps
        // working after a cancel.
        if (pending == null) firstFocus.requestFocus()
    }
}

/**
 * One selectable server tile. It tracks its own focus to brighten the gradient, and it relies on
 * the TV Surface for the border change and the scale-up.
 */
@Composable
private fun ServerCard(
    region: Region,
    accent: Color,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Local per-card state, set from onFocusChanged below, used only to pick the gradient alpha.
    var isFocused by remember { mutableStateOf(false) }

    // The caller's modifier is applied first, so a focusRequester passed in sits on the same
    // Surface node that takes focus.
    Surface(
        onClick = onClick,
        modifier = modifier
            .width(360.dp)
            .height(220.dp)
            .onFocusChanged { isFocused = it.isFocused },
        enabled = enabled,
        shape = ClickableSurfaceDefaults.shape(
            shape = RoundedCornerShape(24.dp),
        ),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color.White.copy(alpha = 0.04f),
            focusedContainerColor = Color.White.copy(alpha = 0.04f),
            pressedContainerColor = Color.White.copy(alpha = 0.04f),
        ),
        border = ClickableSurfaceDefaults.border(
            border = Border(
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.12f)),
                shape = RoundedCornerShape(24.dp),
            ),
            focusedBorder = Border(
                border = BorderStroke(2.dp, accent),
                shape = RoundedCornerShape(24.dp),
            ),
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.06f),
    ) {
        // The gradient is applied before padding, so it covers the whole card while the content
        // sits 28 dp inside. The top alpha rises from 0.14 to 0.30 on focus and fades to
        // transparent at the bottom.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            accent.copy(alpha = if (isFocused) 0.30f else 0.14f),
                            Color.Transparent,
                        ),
                    ),
                )
                .padding(28.dp),
        ) {
            // Accent dot in the top-end corner.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(18.dp)
                    .clip(CircleShape)
                    .background(accent),
            )

            // CenterStart on the Box keeps the text vertically centred against the start edge,
            // apart from the dot at TopEnd.
            Column(
                modifier = Modifier.align(Alignment.CenterStart),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // Title and subtitle come from the Region value, so the card text changes only
                // through that model.
                Text(
                    text = region.titleFa,
                    color = white,
                    fontSize = 36.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = customFont,
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = region.subtitleFa,
                    color = mediumTextColor,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = customFont,
                )
            }
        }
    }
}

/**
 * An in-layout overlay, not a separate window: it dims the whole screen and holds focus between
 * its two buttons until the user confirms or cancels.
 */
@Composable
private fun ConfirmDialog(
    region: Region,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val confirmFocus = remember { FocusRequester() }
    val cancelFocus = remember { FocusRequester() }

    // Back closes the dialog through the same path as the cancel button. The handler exists only
    // while the dialog is composed, so Back on the card screen is not handled here.
    BackHandler(onBack = onDismiss)

    // The 70% black scrim fills the parent Box. Because it is drawn last, it covers the cards
    // visually, while focus is kept off them by the focusProperties below.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f)),
        contentAlignment = Alignment.Center,
    ) {
        // clip comes before background, so the fill is rounded, and the border traces the same 22
        // dp shape. Padding comes last, so the 32 dp inset applies only to the content.
        Column(
            modifier = Modifier
                .width(440.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(backgroundColor)
                .border(
                    width = 1.dp,
                    color = Color.White.copy(alpha = 0.10f),
                    shape = RoundedCornerShape(22.dp),
                )
                .padding(32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The heading builds in the chosen region's titleFa, so each server gets its own
            // confirmation text.
            Text(
                text = "اتصال به ${region.titleFa}",
                color = white,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = customFont,
            )

            Spacer(modifier = Modifier.height(10.dp))

            Text(
                text = "از این پس برنامه به این سرور متصل می‌شود. ادامه می‌دهید؟",
                color = mediumTextColor,
                fontSize = 18.sp,
                fontFamily = customFont,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(26.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Confirm is placed first in the Row and is the button focused when the dialog
                // opens.
                DialogButton(
                    text = "تأیید",
                    filled = true,
                    modifier = Modifier
                        .focusRequester(confirmFocus)
                        .focusProperties {
                            // Left is the only exit from confirm, and it goes to cancel.
                            // Cancelling right, up and down stops the D-pad from reaching the
                            // cards behind the scrim.
                            left = cancelFocus
                            right = FocusRequester.Cancel
                            up = FocusRequester.Cancel
                            down = FocusRequester.Cancel
                        },
                    onClick = onConfirm,
                )
                DialogButton(
                    text = "انصراف",
                    filled = false,
                    modifier = Modifier
                        .focusRequester(cancelFocus)
                        .focusProperties {
                            // This mirrors the confirm button: only right leaves cancel, back to
                            // confirm. Together the two buttons form a closed two-stop focus loop.
                            right = confirmFocus
                            left = FocusRequester.Cancel
                            up = FocusRequester.Cancel
                            down = FocusRequester.Cancel
                        },
                    onClick = onDismiss,
                )
            }
        }
    }

    // Runs once each time the dialog enters composition, after layout, so confirmFocus is already
    // attached when it asks for focus.
    LaunchedEffect(Unit) {
        confirmFocus.requestFocus()
    }
}

/**
 * A pill-shaped button. filled selects the primary style, and the unfilled style is a translucent
 * white that brightens on focus.
 */
@Composable
private fun DialogButton(
    text: String,
    filled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // With filled true, the container color is the same focused or not. Focus then shows only
    // through the 2 dp white border and the 1.05 scale. The unfilled style also doubles its white
    // alpha from 0.08 to 0.16.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(
            shape = RoundedCornerShape(24.dp),
        ),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (filled) buttonSelectedColor else Color.White.copy(alpha = 0.08f),
            focusedContainerColor = if (filled) buttonSelectedColor else Color.White.copy(alpha = 0.16f),
        ),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(2.dp, white),
                shape = RoundedCornerShape(24.dp),
            ),
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f),
    ) {
        // The padding sits inside the Surface, so it sets the button's clickable size around the
        // label.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 32.dp, vertical = 12.dp),
            color = white,
            fontSize = 19.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = customFont,
        )
    }
}
