/*
 * Draws one immersive-list card for the Slider at an index, for use as lazy-list item content. It
 * loads the slider's background with a Coil painter, tracks focus per card, and writes the index
 * into the caller's shared lastFocusedIndex whenever the card gains focus. While the image is
 * loading or has failed, a spinner sits on top and, if the card is unfocused, a bordered
 * placeholder sits behind it.
 */
package tv.obvarex.app.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import tv.obvarex.app.data.model.Slider
import tv.obvarex.app.utils.CustomImmersiveListScope

internal class ImmersiveListItemContent(
    private val items: List<Slider>,
    private val customList: CustomImmersiveListScope,
    private val cardWidth: Dp,
    private val cardHeight: Dp,
    private val lastFocusedIndex: MutableIntState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        val painter = rememberAsyncImagePainter(model = item.background)
        val shape = RoundedCornerShape(16.dp)
        // Remembered per item, so each card keeps its own focus flag.
        var isFocused by remember { mutableStateOf(false) }
        // Error counts as loading here, so a failed image keeps the placeholder and spinner
        // showing.
        val isLoading = painter.state is AsyncImagePainter.State.Loading || painter.state is AsyncImagePainter.State.Error

        Box(
            modifier = with(customList) {
                Modifier
                    .padding(bottom = 16.dp)
                    .width(cardWidth)
                    .height(cardHeight)
                    .immersiveListItem(index)
            }
                .onFocusChanged {
                    isFocused = it.isFocused
                    if (it.isFocused) {
                        // Only focus gains are written, so the shared state keeps the last focused
                        // card after focus leaves.
                        lastFocusedIndex.intValue = index
                    }
                }
        ) {
            // Box children stack in order, so this placeholder lies behind the card and hides once
            // the card is focused.
            if (isLoading && !isFocused) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .border(
                            width = 0.5.dp,
                            color = Color.White.copy(alpha = 0.25f),
                            shape = shape
                        )
                        .clip(shape)
                        .background(Color.Gray.copy(alpha = 0.1f))
                )
            }

            FocusableCard(
                painter,
                item,
                shape,
                Modifier.matchParentSize()
            )

            // Drawn last, so the spinner sits above the card image.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    strokeWidth = 2.dp
                )
            }
        }
    }
}
