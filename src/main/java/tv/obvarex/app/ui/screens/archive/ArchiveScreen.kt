package tv.obvarex.app.ui.screens.archive

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import org.koin.compose.viewmodel.koinViewModel
import tv.obvarex.app.data.model.PostCard
import tv.obvarex.app.ui.components.ErrorRetry
import tv.obvarex.app.ui.components.FocusMemory
import tv.obvarex.app.ui.components.LoadingMoreRow
import tv.obvarex.app.ui.components.TvChip
import tv.obvarex.app.ui.components.gutter
import tv.obvarex.app.ui.components.persianDigits
import tv.obvarex.app.ui.components.shimmer
import tv.obvarex.app.ui.theme.backgroundColor
import tv.obvarex.app.ui.theme.mutedTextColor
import tv.obvarex.app.ui.theme.white
import tv.obvarex.app.utils.customFont
import tv.obvarex.app.view.ArchiveViewModel

/**
 * Shared by the grid and its skeleton, so placeholders line up with real cards.
 */
private const val COLUMNS = 6

/** Type chips for series; movies use their own list. */
private val SERIES_FILTERS = listOf(
    TypeFilter("کره جنوبی", 1), TypeFilter("چین", 2),
    TypeFilter("ژاپن", 3), TypeFilter("تایلند", 4),
)
private val MOVIE_FILTERS = listOf(TypeFilter("کره جنوبی", 5))

@Composable
fun ArchiveScreen(
    initialTypeId: Int?,
    mediaType: String?,
    genres: String? = null,
    title: String? = null,
    onOpenPost: (slug: String) -> Unit,
    onBack: () -> Unit,
    viewModel: ArchiveViewModel = koinViewModel(),
) {
    val isGenre = genres != null
    val filters = if (mediaType == "movie") MOVIE_FILTERS else SERIES_FILTERS
    // A deep-linked category that isn't one of the chips is simply the
    // initial selection and pins the screen to it.
    val initialDeepLink = initialTypeId != null && filters.none { it.typeId == initialTypeId }
    var selected by rememberSaveable {
        // This survives recreation and return from detail. Both filter lists are non-empty, so
        // first() cannot throw.
        mutableStateOf(initialTypeId ?: filters.first().typeId)
    }
    // Snapshot the saved position for this route once; if we return from a
    // detail view we must not steal focus onto a chip.
    val memory = viewModel.focusMemory
    val restoring = remember { memory.beginRestore() }

    val ui by viewModel.state.collectAsState()
    // The type chips are shown whenever the screen isn't pinned to a single
    // genre or a deep-linked category.
    val showChips = !isGenre && !initialDeepLink && filters.size > 1
    val firstChip = remember { FocusRequester() }

    // Registered but disabled; back is left to navigation.
    BackHandler(enabled = false, onBack = onBack)

    // Reload when the category switches — unless we're restoring the very
    // screen/category we left and the cache still matches.
    LaunchedEffect(selected, genres) {
        // The restore shortcut skips the reload only if the view model still holds data for the
        // same key. Genre screens are keyed with a null type, matching the load call below.
        if (restoring && viewModel.isLoadedFor(if (isGenre) null else selected, genres)) return@LaunchedEffect
        if (isGenre) viewModel.load(null, null, genres) else viewModel.load(selected, null)
    }
    // Focus policy: on first entry focus lands on the first chip (when chips
    // are shown and we are NOT restoring a saved position); returning from
    // detail never focuses a chip.
    LaunchedEffect(Unit) {
        // requestFocus throws if the requester is not yet attached to a node, so a failure is
        // swallowed instead of crashing.
        if (!restoring && showChips) runCatching { firstChip.requestFocus() }
    }

    val headerTitle = when {
        !title.isNullOrBlank() -> title
        isGenre -> "ژانر"
        mediaType == "movie" -> "فیلم\u200cها"
        mediaType == "tv" -> "سریال\u200cها"
        else -> "آرشیو"
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(backgroundColor)
            // Push the title down a bit from the very top.
            .padding(top = 36.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Title, total count and type chips.
        Row(
            Modifier.padding(horizontal = gutter),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                headerTitle,
                color = white,
                fontSize = 28.sp,
                fontWeight = FontWeight.Black,
                fontFamily = customFont,
            )
            // Total count: muted, with thousands separators and Persian digits.
            if (ui.total > 0L) {
                Spacer(Modifier.width(12.dp))
                // "%,d" groups digits using the default locale before they are converted to
                // Persian digits.
                Text(
                    persianDigits("%,d".format(ui.total)) + " عنوان",
                    color = mutedTextColor, fontSize = 15.sp, fontFamily = customFont,
                )
            }
            if (showChips) {
                Spacer(Modifier.width(24.dp))
                Row(
                    modifier = Modifier.focusGroup(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    filters.forEachIndexed { i, f ->
                        val isSel = f.typeId == selected
                        TvChip(
                            f.label,
                            isSel,
                            { selected = f.typeId },
                            Modifier.then(if (i == 0) Modifier.focusRequester(firstChip) else Modifier),
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(10.dp))

        Box(Modifier.fillMaxSize(), Alignment.TopStart) {
            when {
                // Order matters here. Loading wins over error and the empty message, so a reload
                // swaps the grid for the skeleton. The empty text shows only after a successful
                // load.
                ui.loading -> GridSkeleton()
                ui.error -> ErrorRetry(
                    "فهرست بارگذاری نشد",
                    "اتصال اینترنت را بررسی کنید",
                    onRetry = {
                        // Exact retry intent: the category / genre we were loading.
                        if (isGenre) viewModel.load(null, null, genres) else viewModel.load(selected, null)
                    },
                    secondaryLabel = "بازگشت",
                    onSecondary = onBack,
                )
                ui.posts.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    Text("هنوز عنوانی در این دسته نیست", color = mutedTextColor, fontSize = 18.sp, fontFamily = customFont)
                }
                else -> Grid(ui.posts, ui.loadingMore, memory, focusFirst = !restoring && !showChips, onLoadMore = { viewModel.loadMore() }, onOpenPost = onOpenPost)
            }
        }
    }
}

@Composable
private fun Grid(
    list: List<PostCard>,
    loadingMore: Boolean,
    memory: FocusMemory,
    focusFirst: Boolean,
    onLoadMore: () -> Unit,
    onOpenPost: (String) -> Unit,
) {
    val state = rememberLazyGridState()
    val firstCard = remember { FocusRequester() }

    // Prefetch once the last visible item is within 12 of the end, keyed on size.
    val nearEnd by remember(list.size) {
        derivedStateOf {
            val last = state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // The isNotEmpty guard matters because an empty list would otherwise pass: the last
            // index falls back to 0, and 0 >= -12. With 40 posts, reaching index 28 (40 - 12)
            // triggers a load.
            list.isNotEmpty() && last >= list.size - 12
        }
    }
    // The effect is also keyed on size, so if a page arrives while the user is still near the end,
    // it fires again and fetches the next page.
    LaunchedEffect(nearEnd, list.size) { if (nearEnd) onLoadMore() }

    LaunchedEffect(Unit) {
        if (focusFirst) runCatching { firstCard.requestFocus() }
    }

    Box(Modifier.fillMaxSize(), Alignment.TopStart) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(COLUMNS),
            state = state,
            modifier = Modifier.fillMaxSize(),
            // Bottom room so the last row can scroll clear of the loading overlay.
            contentPadding = PaddingValues(start = gutter, end = gutter, top = 16.dp, bottom = 80.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // Lazy grid keys must be unique across the list. A post with no id falls back to its
            // slug, and with neither it uses the empty string.
            val content = GridItemContent(list, list, firstCard, memory, onOpenPost)
            items(
                list.size,
                GridItemKey({ (it as PostCard).id ?: it.slug.orEmpty() }, list),
                GridItemSpanLookup({ GridItemSpan(1) }, list),
                GridContentTypeLookup(GridNullContentType, list),
            ) { i -> with(content) { invoke(i) } }
        }
        // Bottom "loading more" overlay over a fade into the background.
        if (loadingMore) {
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, backgroundColor))),
            ) { LoadingMoreRow() }
        }
    }
}

@Composable
private fun GridSkeleton() {
    Column(Modifier.fillMaxSize().padding(horizontal = gutter, vertical = 16.dp)) {
        repeat(2) {
            Row(
                modifier = Modifier.padding(bottom = 34.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                repeat(COLUMNS) {
                    // Weight splits the row into COLUMNS equal cells, and 2:3 gives each
                    // placeholder a poster shape.
                    Box(Modifier.weight(1f).aspectRatio(2f / 3f).shimmer())
                }
            }
        }
    }
}
