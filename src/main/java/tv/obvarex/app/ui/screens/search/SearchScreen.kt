/*
 * Shows a search field above one area whose content follows SearchViewModel's state: the recent
 * terms while the query is too short, a spinner, a retry prompt, a no-results text, or a
 * seven-column grid of posters. Typing and picking a recent chip both go through onQueryChange, so
 * the view model alone decides what to fetch. The grid asks the view model for more pages as the
 * user scrolls near its end. Opening a poster first stores the term, then hands the poster's slug
 * to onOpenPost.
 */
package tv.obvarex.app.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import org.koin.compose.viewmodel.koinViewModel
import tv.obvarex.app.data.model.PostCard
import tv.obvarex.app.ui.components.ErrorRetry
import tv.obvarex.app.ui.components.LoadingMoreRow
import tv.obvarex.app.ui.components.TvBackButton
import tv.obvarex.app.ui.components.TvButton
import tv.obvarex.app.ui.components.TvChip
import tv.obvarex.app.ui.components.gutter
import tv.obvarex.app.ui.components.tvFieldColors
import tv.obvarex.app.ui.theme.backgroundColor
import tv.obvarex.app.ui.theme.buttonSelectedColor
import tv.obvarex.app.ui.theme.mutedTextColor
import tv.obvarex.app.ui.theme.white
import tv.obvarex.app.utils.customFont
import tv.obvarex.app.view.SearchViewModel

/**
 * Number of grid columns; it also sets the paging threshold of two rows, which is 14 posters
 * before the end.
 */
private const val COLUMNS = 7

@Composable
fun SearchScreen(
    onOpenPost: (slug: String) -> Unit,
    onBack: () -> Unit,
    viewModel: SearchViewModel = koinViewModel(),
) {
    // Each flow is read as state, so a new emission recomposes the screen; ui picks the branch
    // shown below.
    val query by viewModel.query.collectAsState()
    val recent by viewModel.recent.collectAsState()
    val ui by viewModel.state.collectAsState()
    // Returning from a detail, the poster that was opened takes focus back.
    remember { viewModel.focusMemory.beginRestore() }
    // The term is kept before the detail opens, so it is in the recent list next time.
    val open: (String) -> Unit = { slug -> viewModel.rememberTerm(); onOpenPost(slug) }

    Column(Modifier.fillMaxSize().background(backgroundColor).padding(top = 32.dp)) {
        Row(Modifier.padding(horizontal = gutter), verticalAlignment = Alignment.CenterVertically) {
            TvBackButton(onClick = onBack)
            Spacer(Modifier.width(16.dp))
            OutlinedTextField(
                value = query,
                onValueChange = viewModel::onQueryChange,
                modifier = Modifier.fillMaxWidth(),
                placeholder = searchPlaceholderText,
                singleLine = true,
                textStyle = TextStyle(color = white, fontSize = 20.sp, fontFamily = customFont),
                shape = RoundedCornerShape(14.dp),
                colors = tvFieldColors(),
            )
        }
        Spacer(Modifier.height(16.dp))
        Box(Modifier.fillMaxSize()) {
            // Branches are tried in order. A too-short query shows the recent terms even while
            // loading is set, and an error wins over an empty list, so a failed search never reads
            // as no results.
            when {
                // A picked chip goes through the same onQueryChange as typing, so it replaces the
                // field's text and searches for that term.
                ui.tooShort -> Recent(recent, viewModel::onQueryChange, viewModel::clearRecent)
                ui.loading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = buttonSelectedColor)
                // The view model searches again only for a changed text; the space is trimmed off
                // before searching, so this repeats the same search.
                ui.error -> ErrorRetry("جستجو انجام نشد", onRetry = { viewModel.onQueryChange(query.trim() + " ") })
                // Reached only when the query is long enough, nothing is loading and no error is
                // set.
                ui.posts.isEmpty() -> Text(
                    "نتیجه‌ای پیدا نشد",
                    Modifier.align(Alignment.Center),
                    color = mutedTextColor, fontSize = 18.sp, fontFamily = customFont,
                )
                else -> Results(ui.posts, ui.loadingMore, viewModel, open)
            }
        }
    }
}

@Composable
private fun Recent(terms: List<String>, onPick: (String) -> Unit, onClear: () -> Unit) {
    // With no stored terms, a short query leaves the area empty, without the heading or the clear
    // button.
    if (terms.isEmpty()) return
    Column(Modifier.padding(horizontal = gutter)) {
        Text("جستجوهای اخیر", color = white, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = customFont)
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Chips are drawn unselected; the clear button follows the last chip in the same row.
            terms.forEach { term -> TvChip(term, false, { onPick(term) }) }
            TvButton("پاک کردن", onClick = onClear)
        }
    }
}

@Composable
private fun Results(posts: List<PostCard>, loadingMore: Boolean, viewModel: SearchViewModel, onOpen: (String) -> Unit) {
    val state = rememberLazyGridState()
    // Asks for the next page once the last visible poster is within two rows of the end.
    val nearEnd by remember(posts.size) {
        // True once the last visible index reaches posts.size minus 14. With 24 posts that is
        // index 10. With 14 or fewer posts the bound is at most 0, so it holds from the start;
        // before layout, with no visible items, the index counts as 0. It is keyed on posts.size,
        // so the bound moves when a page arrives.
        derivedStateOf { (state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= posts.size - COLUMNS * 2 }
    }
    // Re-runs when nearEnd turns true, and again when a page lands while the user is still near
    // the end, so short pages keep pulling the next one.
    LaunchedEffect(nearEnd, posts.size) { if (nearEnd) viewModel.loadMore() }
    // Rebuilt on each composition of Results and called as poster(this, index) for every grid
    // cell.
    val poster = SearchPosterItem(posts, viewModel.focusMemory, onOpen)
    LazyVerticalGrid(
        GridCells.Fixed(COLUMNS),
        Modifier.fillMaxSize(),
        state,
        PaddingValues(start = gutter, end = gutter, bottom = 48.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // Each key is the post's id, or its slug when the id is null, as text; lazy grids need
        // unique keys, so two cards sharing one would fail. Every poster spans one column.
        items(
            posts.size,
            ItemKeyLookup({ card -> (card as PostCard).let { "${it.id ?: it.slug}" } }, posts),
            ItemSpanLookup({ _, _ -> GridItemSpan(1) }, posts),
            ItemTypeLookup(NullItemType, posts),
        ) { poster(this, it) }
        // Spans the full line, so the loading row sits alone under the last row of posters.
        if (loadingMore) item(span = { GridItemSpan(maxLineSpan) }) { LoadingMoreRow() }
    }
}
