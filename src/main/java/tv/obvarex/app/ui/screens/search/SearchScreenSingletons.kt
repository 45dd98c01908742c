package tv.obvarex.app.ui.screens.search

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import tv.obvarex.app.ui.theme.mediumTextColor
import tv.obvarex.app.utils.customFont

// Placeholder shown in the empty search field
internal val searchPlaceholderText: @Composable () -> Unit = {
    Text(
        text = "نام فیلم یا سریال...",
        color = mediumTextColor,
        fontFamily = customFont,
        fontSize = 18.sp
    )
}
