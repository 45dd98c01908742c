/*
 * Keeps composable lambdas for the detail screen as values in one object, so every use shares the
 * same instance. The receiver types decide where each one fits: LazyItemScope for an item in a
 * lazy list, and BoxScope for a Box content slot.
 */
package tv.obvarex.app.ui.screens.detail

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import tv.obvarex.app.ui.theme.white
import tv.obvarex.app.utils.customFont

/**
 * Both lambdas are built once, when the object is first accessed. The header adds 28 dp above the
 * title and 12 dp below it, 40 dp in all.
 */
internal object DetailScreenSingletons {
    // Header shown above the episode list
    val episodesHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(28.dp))
        SectionTitle("قسمت\u200cها")
        Spacer(Modifier.height(12.dp))
    }

    // Label of the close button
    val closeButtonLabel: @Composable BoxScope.() -> Unit = {
        Text(
            text = "بستن",
            modifier = Modifier.padding(horizontal = 36.dp, vertical = 10.dp),
            color = white,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = customFont
        )
    }
}
