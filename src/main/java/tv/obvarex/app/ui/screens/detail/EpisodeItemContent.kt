package tv.obvarex.app.ui.screens.detail

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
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
    private val isLoggedIn: Function0<Boolean?>,
    private val onNeedLogin: Function0<Unit?>,
    private val data: PostInfoResponse,
    private val onNeedProfile: Function0<Unit?>,
    private val details: PostDetails?,
    private val onPlayEpisode: Function1<@ParameterName(name = "ep") Int, Unit?>,
    private val popupPosterState: MutableState<String?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
        // When bits 1–2 of changed are zero the state of scope is unknown, so it is compared here
        // and marked 4 for changed or 2 for the same.
        if (changed and 6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        // The index uses bits 16–32 in the same way.
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skips the row only when the masked flags equal 146, meaning scope and index are both
        // marked unchanged and bit 0 does not force a run.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    802480018, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            val rowEps = items.get(index);
            composer.startReplaceGroup(1602201751)
            val modifier = Modifier.fillMaxWidth().padding(horizontal = gutter, vertical = 9.dp).focusGroup()
            val horizontal: Arrangement.Horizontal = Arrangement.spacedBy(14.dp)
            // Row(modifier, horizontal, Alignment.Top) emitted as a reusable layout node
            val measurePolicy: MeasurePolicy = RowKt.rowMeasurePolicy(horizontal, Alignment.Top, composer, 6)
            val keyHash = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
            val localMap: CompositionLocalMap = composer.currentCompositionLocalMap
            val materialized = ComposedModifierKt.materializeModifier(composer, modifier)
            val factory = ComposeUiNode.Constructor
            // The Row node can only be built under a UI applier; any other applier fails here.
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            // Creates the node only while inserting; on recomposition the existing node is reused.
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            // init writes the key hash only when the node is created, while set updates it
            // whenever the value changes.
            updater.init(keyHash, ComposeUiNode.SetCompositeKeyHash)
            updater.reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            updater.set(materialized, ComposeUiNode.SetModifier)
            val rowScope: RowScope = RowScopeInstance
            composer.startReplaceGroup(-1334261235)
            for (ep in rowEps) {
                // Marks the resume point only if there is watch progress or the start is past the
                // first episode. For example, startEpisode 1, firstEpisode 1 and seenCount 0 give
                // no mark.
                val resumeHere = ep.episode_number == startEpisode &&
                    (seenCount > 0 || startEpisode != firstEpisode)
                val weightModifier = with(rowScope) { Modifier.weight(1.0f) }
                // Only the card for the start episode takes continueFocus, and only when
                // continueNear is set.
                val focusModifier = if (continueNear && ep.episode_number == startEpisode)
                    Modifier.focusRequester(continueFocus) else Modifier
                // If any input the click depends on changes, the lambda is rebuilt. Otherwise the
                // remembered lambda is reused, so EpisodeCard gets the same callback instance.
                val invalid = composer.changed(isLoggedIn) or composer.changed(onNeedLogin) or
                    composer.changedInstance(data) or composer.changed(onNeedProfile) or
                    composer.changedInstance(details) or composer.changed(onPlayEpisode) or
                    composer.changed(ep)
                var remembered = composer.rememberedValue()
                // Composer.Empty means nothing is stored in this slot yet, as on first
                // composition.
                if (invalid || remembered === Composer.Empty) {
                    remembered = {
                        DetailScreenKt.handleWatch(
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
                    composer.updateRememberedValue(remembered)
                }
                @Suppress("UNCHECKED_CAST")
                val onClick = remembered as () -> Unit
                DetailScreenKt.EpisodeCard(
                    ep,
                    resumeHere,
                    weightModifier,
                    focusModifier,
                    onClick,
                    composer,
                    0,
                    0
                )
            }
            composer.endReplaceGroup()
            // Pad a short last row with weighted spacers so its cards keep the full-row width
            composer.startReplaceGroup(-1334239050)
            // With perRow 5 and 3 episodes this gives 2 spacers. A row with more than perRow
            // episodes gives a negative count, and the loop then adds nothing.
            val fillers = perRow - rowEps.size
            for (i in 0 until fillers) {
                Spacer(with(rowScope) { Modifier.weight(1.0f) }, composer, 0)
            }
            composer.endReplaceGroup()
            // The node must end before its enclosing replace group, mirroring the order of the
            // starts.
            composer.endNode()
            composer.endReplaceGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
