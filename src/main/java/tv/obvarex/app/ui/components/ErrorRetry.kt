/*
 * Shows a full-screen, centred error panel for the TV UI. It has a bold message, optional muted
 * detail text and a button row with a primary retry button and an optional secondary pill button.
 * A remembered FocusRequester is attached to the retry button, and an effect requests focus on it
 * after composition, so the remote's D-pad starts on retry. TvPillButton is a thin wrapper over
 * TvButton that passes no style, so TvButton's own default style applies.
 */
package tv.obvarex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import tv.obvarex.app.ui.theme.mediumTextColor
import tv.obvarex.app.ui.theme.white
import tv.obvarex.app.utils.customFont

@Composable
fun ErrorRetry(
    message: String,
    detail: String? = null,
    modifier: Modifier = Modifier,
    background: Color = Color.Transparent,
    retryLabel: String = "تلاش دوباره",
    onRetry: () -> Unit,
    secondaryLabel: String? = null,
    onSecondary: (() -> Unit)? = null,
) {
    // Remembered so the same requester survives recomposition; the retry button's modifier and the
    // closing effect must share this one instance.
    val requester = remember { FocusRequester() }
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(48.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = message,
                color = white,
                fontSize = 24.sp,
                fontWeight = FontWeight.Black,
                fontFamily = customFont,
                textAlign = TextAlign.Center
            )
            // Null, empty or whitespace-only detail skips both the spacer and the text, so no
            // stray 8dp gap is left under the message.
            if (!detail.isNullOrBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = detail,
                    color = mediumTextColor,
                    fontSize = 16.sp,
                    fontFamily = customFont,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(Modifier.height(24.dp))
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                TvButton(
                    label = retryLabel,
                    onClick = onRetry,
                    modifier = Modifier.focusRequester(requester),
                    style = TvButtonStyle.Primary,
                    enabled = true
                )
                // Both values are required: a label without a callback, or a callback without a
                // label, shows no secondary button and no 16dp gap.
                if (secondaryLabel != null && onSecondary != null) {
                    Spacer(Modifier.width(16.dp))
                    TvPillButton(label = secondaryLabel, modifier = Modifier, onClick = onSecondary)
                }
            }
        }
    }
    // Move focus to the retry button once shown
    LaunchedEffect(Unit) {
        // The Unit key runs this once per entry into composition, not on every recomposition. If
        // the request throws, runCatching swallows it and focus simply stays where it was.
        runCatching { requester.requestFocus() }
    }
}

/**
 * Always enabled.
 */
@Composable
fun TvPillButton(
    label: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    TvButton(label = label, onClick = onClick, modifier = modifier, enabled = true)
}
