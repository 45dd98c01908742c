/*
 * Shows a full-width row that centers a small spinner in the theme's selected-button color,
 * followed by a loading label in the custom font.
 */
package tv.obvarex.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import tv.obvarex.app.ui.theme.buttonSelectedColor
import tv.obvarex.app.ui.theme.mediumTextColor
import tv.obvarex.app.utils.customFont

/** Unobtrusive progress row shown while more items load. */
@Composable
fun LoadingMoreRow() {
    // The row fills the width and centers its content both ways, so the pair sits in the middle
    // with 24dp padding all round.
    Row(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 28dp size and 3dp stroke keep the spinner small beside the 16sp label.
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp),
            color = buttonSelectedColor,
            strokeWidth = 3.dp,
        )
        // A 12dp gap separates the spinner from the label.
        Spacer(Modifier.width(12.dp))
        Text(
            text = "در حال بارگذاری...",
            color = mediumTextColor,
            fontSize = 16.sp,
            fontFamily = customFont,
        )
    }
}
