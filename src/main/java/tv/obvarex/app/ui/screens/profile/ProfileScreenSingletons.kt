/*
 * Holds the profile screen's log-out label as a single shared composable lambda.
 */
package tv.obvarex.app.ui.screens.profile

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import tv.obvarex.app.ui.theme.white
import tv.obvarex.app.utils.customFont

/**
 * Its BoxScope receiver lets it fill a Box content slot, and the padding sets the button's size
 * around the fixed text.
 */
internal object ProfileScreenSingletons {
    // Label of the log-out button
    val logoutButtonLabel: @Composable BoxScope.() -> Unit = {
        Text(
            text = "خروج از حساب",
            modifier = Modifier.padding(horizontal = 32.dp, vertical = 11.dp),
            color = white,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = customFont
        )
    }
}
