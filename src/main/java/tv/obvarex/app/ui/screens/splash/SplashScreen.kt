/*
 * Shows a full-screen splash for a fixed 2.5 seconds and then calls the caller's onFinish
 * callback. The layout stacks a cropped background image, a darkening gradient scrim, a centered
 * column with the icon, title, subtitle and a spinner, and a version label pinned to the bottom
 * edge. The version text comes from BuildConfig.VERSION_NAME after passing through
 * ConvertNumbers.convertToPersianDigits.
 */
package tv.obvarex.app.ui.screens.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import kotlinx.coroutines.delay
import tv.obvarex.app.BuildConfig
import tv.obvarex.app.R
import tv.obvarex.app.ui.theme.buttonSelectedColor
import tv.obvarex.app.ui.theme.mediumTextColor
import tv.obvarex.app.ui.theme.white
import tv.obvarex.app.utils.ConvertNumbers
import tv.obvarex.app.utils.customFont

/**
 * Time in milliseconds (2,500 ms) the splash stays up before onFinish is called.
 */
private const val SPLASH_MILLIS = 2_500L

@Composable
fun SplashScreen(onFinish: () -> Unit) {
    // Keyed on Unit, so the delay starts once when the screen enters composition and recomposition
    // does not restart it. If the screen leaves composition before 2.5 s, the coroutine is
    // cancelled and onFinish is not called.
    LaunchedEffect(Unit) {
        delay(SPLASH_MILLIS)
        onFinish()
    }
    // Box draws its children in order, so the image sits at the back, the scrim over it, and the
    // column and version label on top.
    Box(Modifier.fillMaxSize()) {
        // Crop scales the image to cover the whole screen while keeping its aspect ratio, cutting
        // off whatever overflows.
        Image(
            painter = painterResource(R.drawable.splash_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Goes from 25% black at the top to 55% at the bottom, so the light text and the bottom
        // version label stay readable over the image.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Black.copy(alpha = 0.25f),
                            Color.Black.copy(alpha = 0.55f),
                        ),
                    ),
                ),
        )
        Column(
            Modifier
                .fillMaxSize()
                .padding(48.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.main_icon),
                contentDescription = null,
                modifier = Modifier.size(width = 116.dp, height = 120.dp),
            )
            Spacer(modifier = Modifier.height(24.dp))
            // With no start or end given, the gradient runs diagonally from the top-left to the
            // bottom-right of the text's drawing area.
            val brush = Brush.linearGradient(
                listOf(
                    white,
                    Color(0xFFB400FF),
                    buttonSelectedColor,
                ),
            )
            Text(
                text = "فلیکس دراما",
                style = TextStyle(
                    brush = brush,
                    fontSize = 44.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = customFont,
                ),
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "نسخه تلویزیون",
                color = mediumTextColor,
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = customFont,
            )
            Spacer(Modifier.height(40.dp))
            // No progress value is passed, so the spinner is indeterminate and only signals
            // waiting.
            CircularProgressIndicator(
                modifier = Modifier.size(40.dp),
                color = buttonSelectedColor,
                strokeWidth = 3.dp,
            )
        }
        // This label is a child of the outer Box, not the Column, so it stays at the bottom
        // regardless of the centered content.
        Text(
            text = "نسخه " + ConvertNumbers.convertToPersianDigits(BuildConfig.VERSION_NAME),
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 36.dp),
            color = mediumTextColor,
            fontSize = 15.sp,
            fontFamily = customFont,
        )
    }
}
