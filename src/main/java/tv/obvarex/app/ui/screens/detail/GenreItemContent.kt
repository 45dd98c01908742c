package tv.obvarex.app.ui.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import tv.obvarex.app.data.model.Genre
import tv.obvarex.app.ui.components.KitKt

class GenreItemContent(
    private val items: List<Genre>,
    private val onOpenGenre: Function2<@ParameterName(name = "id") Long?, @ParameterName(name = "title") String?, Unit?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
        if (changed and 6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skips the chip only when scope and index are both marked unchanged and bit 0 does not
        // force a run.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    802480018, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            val g = items.get(index);
            composer.startReplaceGroup(-802330177)
            // A genre with a null name shows as a chip with an empty label.
            val name = g.name ?: ""
            // The click lambda is rebuilt only when the genre or onOpenGenre changes.
            val invalid = composer.changed(g) or composer.changed(onOpenGenre)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                // Clicking a genre with a null id does nothing. A null name is passed to
                // onOpenGenre as an empty string.
                remembered = {
                    val id = g.id
                    if (id != null) {
                        onOpenGenre.invoke(id, g.name ?: "")
                    }
                }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            KitKt.TvChip(
                name,
                false,
                onClick,
                null,
                null,
                composer, 48, 24
            )
            composer.endReplaceGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
