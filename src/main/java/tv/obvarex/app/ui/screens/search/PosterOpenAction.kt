package tv.obvarex.app.ui.screens.search

import tv.obvarex.app.data.model.PostCard
import tv.obvarex.app.utils.Slugs

/**
 * Poster click for [SearchPosterItem]: opens the post whose path is the card's slug.
 */
internal class PosterOpenAction(
    private val onOpenPost: (String) -> Unit,
    private val card: PostCard,
) : () -> Unit {
    /**
     * The card's slug goes through Slugs.fromPostPath first, so onOpenPost never receives the raw
     * slug.
     */
    override fun invoke() {
        onOpenPost(Slugs.fromPostPath(card.slug))
    }
}
