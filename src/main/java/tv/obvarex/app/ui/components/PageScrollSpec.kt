package tv.obvarex.app.ui.components

import androidx.compose.foundation.gestures.BringIntoViewSpec

/**
 * Brings focused items to 30% of the container. With [pinTop] set it scrolls
 * far back instead, so the scrollable clamps to its start.
 */
class PageScrollSpec : BringIntoViewSpec {
    var pinTop: Boolean = false
    /**
     * With a 1000 container and offset 700 it scrolls 400, leaving the item at 300 (30%).
     */
    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float =
        if (pinTop) -containerSize * 3f else offset - containerSize * 0.30f
}
