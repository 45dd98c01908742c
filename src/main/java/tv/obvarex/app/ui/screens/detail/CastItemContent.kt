/*
 * Renders the cast member at a given list index through CastAvatar, for use as the content of a
 * lazy-list item.
 */
package tv.obvarex.app.ui.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import tv.obvarex.app.data.model.CastMember

class CastItemContent(
    private val items: List<CastMember>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        CastAvatar(item)
    }
}
