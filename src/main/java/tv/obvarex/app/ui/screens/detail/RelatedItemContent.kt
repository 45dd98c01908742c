/*
 * Renders the related title at a given index as a PosterCard whose click opens that title through
 * the supplied callback.
 */
package tv.obvarex.app.ui.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import tv.obvarex.app.data.model.RelatedTitle
import tv.obvarex.app.ui.components.PosterCard

class RelatedItemContent(
    private val items: List<RelatedTitle>,
    private val onOpenRelated: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // Null parts are dropped, so name Alien with relation Sequel gives "Alien (Sequel)", and a
        // null relation gives just "Alien".
        val meta = listOfNotNull(item.name, item.relation?.let { value -> "($value)" }).joinToString(" ")
        // The click handler is remembered per callback and item, so it is rebuilt only when either
        // changes.
        PosterCard(meta, item.poster, remember(onOpenRelated, item) { OpenRelatedTitle(onOpenRelated, item) })
    }
}
