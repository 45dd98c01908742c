/*
 * Holds lazy-list item lambdas, a "پخش" and a "زیرنویس" SectionHeader and a fixed 10 dp Spacer, as
 * object fields.
 */
package tv.obvarex.app.ui.screens.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Object fields are built once, so every caller receives the same lambda instance rather than a
 * new one per composition.
 */
internal object PlayerScreenSingletons {
    internal val playbackHeader: @Composable LazyItemScope.() -> Unit = { SectionHeader("پخش") }

    internal val subtitleSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(10.dp)) }

    internal val subtitleHeader: @Composable LazyItemScope.() -> Unit = { SectionHeader("زیرنویس") }
}
