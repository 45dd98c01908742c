/*
 * Draws one grid row per index: each episode in that row becomes an equal-width card, the start
 * episode may be flagged for resuming and may take the continue focus, and a click goes to
 * handleWatch. All shared state comes from the constructor, and popupPosterState is passed to
 * handleWatch on each click.
 */
package tv.obvarex.app.ui.screens.detail

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import tv.obvarex.app.data.model.Episode
import tv.obvarex.app.data.model.PostDetails
import tv.obvarex.app.data.model.PostInfoResponse
import tv.obvarex.app.ui.components.gutter

/**
 * Item content for the episode grid: each item is one row of episodes, shown as a
 * focus group of equally weighted episode cards.
 */
class EpisodeItemContent(
    private val items: List<List<Episode>>,
    private val perRow: Int,
    private val startEpisode: Int,
    private val seenCount: Int,
    private val firstEpisode: Int,
    private val continueNear: Boolean,
    private val continueFocus: FocusRequester,
    private val isLoggedIn: () -> Boolean?,
    private val onNeedLogin: () -> Unit?,
    private val data: PostInfoResponse,
    private val onNeedProfile: () -> Unit?,
    private val details: PostDetails?,
    private val onPlayEpisode: (ep: Int) -> Unit?,
    private val popupPosterState: MutableState<String?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val rowEps = items[index]
        // focusGroup makes the row's cards one focus group for directional navigation.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = gutter, vertical = 9.dp).focusGroup(),
            Arrangement.spacedBy(14.dp),
            Alignment.Top,
        ) {
            for (ep in rowEps) {
                // A card is marked for resuming only when it is the start episode and there is
                // progress: either seenCount is positive or the start episode differs from the
                // first episode. For example, start 1, first 1 and seenCount 0 give no marker,
                // while start 4 and first 1 do.
                val resumeHere = ep.episode_number == startEpisode &&
                    (seenCount > 0 || startEpisode != firstEpisode)
                // Only the start episode's card gets the continue focus requester, and only when
                // continueNear is true.
                val focusModifier = if (continueNear && ep.episode_number == startEpisode)
                    Modifier.focusRequester(continueFocus) else Modifier
                // The click lambda is remembered, keyed on the callbacks, data, details and
                // episode, so recomposition reuses it. popupPosterState is not a key and is read
                // from the constructor.
                val onClick: () -> Unit = remember(isLoggedIn, onNeedLogin, data, onNeedProfile, details, onPlayEpisode, ep) {
                    {
                        // A missing episode number falls back to episode 1.
                        handleWatch(
                            isLoggedIn,
                            onNeedLogin,
                            data,
                            onNeedProfile,
                            details,
                            onPlayEpisode,
                            popupPosterState,
                            ep.episode_number ?: 1,
                            ep.episode_poster
                        )
                    }
                }
                EpisodeCard(
                    ep,
                    resumeHere,
                    Modifier.weight(1.0f),
                    focusModifier,
                    onClick,
                )
            }
            // Pad a short last row with weighted spacers so its cards keep the full-row width.
            // With perRow 5 and 3 episodes this gives 2 spacers. A row with more than perRow
            // episodes gives a negative count, and the loop then adds nothing.
            val fillers = perRow - rowEps.size
            for (i in 0 until fillers) {
                Spacer(Modifier.weight(1.0f))
            }
        }
    }
}
