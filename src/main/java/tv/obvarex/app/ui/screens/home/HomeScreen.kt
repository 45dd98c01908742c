/*
 * Builds the TV home page from the home view model's state: a shimmer skeleton while nothing has
 * arrived, a retry screen on failure, or the full page. HomeContent stacks everything in one
 * LazyColumn with string keys per section: the top bar, a hero slider driven by its thumbnails,
 * continue watching, movie and series rows split into country tabs, the user's lists, genres and
 * the extra feed grids. Row items receive one shared FocusMemory, so a card left for another
 * screen can take focus back on return. The page's bring-into-view behaviour comes from a
 * PageScrollSpec that the hero pins while it holds focus, and HomeScreen reloads the data on every
 * lifecycle resume.
 */
package tv.obvarex.app.ui.screens.home

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import tv.obvarex.app.data.model.FeedGrid
import tv.obvarex.app.data.model.HomePageData
import tv.obvarex.app.data.model.SeriesFeed
import tv.obvarex.app.data.model.Slider
import tv.obvarex.app.data.model.UserListCard
import tv.obvarex.app.data.model.UserLists
import tv.obvarex.app.data.model.UserProfile
import tv.obvarex.app.navigation.Screen
import tv.obvarex.app.network.AppJson
import tv.obvarex.app.ui.components.ErrorRetry
import tv.obvarex.app.ui.screens.detail.SectionTitle
import tv.obvarex.app.ui.components.FocusMemory
import tv.obvarex.app.ui.components.NetImage
import tv.obvarex.app.ui.components.PageScrollSpec
import tv.obvarex.app.ui.components.TvButton
import tv.obvarex.app.ui.components.TvButtonStyle
import tv.obvarex.app.ui.components.TvChip
import tv.obvarex.app.ui.components.focusMemory
import tv.obvarex.app.ui.components.gutter
import tv.obvarex.app.ui.components.persianDigits
import tv.obvarex.app.ui.components.shimmer
import tv.obvarex.app.ui.theme.backgroundColor
import tv.obvarex.app.ui.theme.mediumTextColor
import tv.obvarex.app.ui.theme.surfaceLow
import tv.obvarex.app.ui.theme.white
import tv.obvarex.app.ui.theme.yellowColor
import tv.obvarex.app.utils.ErrorText
import tv.obvarex.app.utils.LocalProvider
import tv.obvarex.app.utils.NetworkState
import tv.obvarex.app.utils.customFont
import tv.obvarex.app.view.UserListsSectionContentType
import tv.obvarex.app.view.UserListsSectionItemContent
import tv.obvarex.app.view.UserListsSectionItemKey

/** One tab of a [PosterRow]: its cards and, when the server has more, the archive route for them. */
internal data class RowTab(val label: String, val cards: List<HomeCard>, val moreRoute: String? = null)

/**
 * Reads the home view model and nav controller from LocalProvider, reloads on resume and picks one
 * of three bodies from the home data state; feed and profile are collected separately and only
 * passed through to the content.
 */
@Composable
fun HomeScreen() {
    val homeViewModel = LocalProvider.LocalHomeViewModel.current
    val nav = LocalProvider.LocalNavController.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // ON_RESUME also arrives when the observer is added, so this is the first load as well; later
    // ones bring back what changed while another screen was up (continue watching, sign-in).
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME triggers a load; pause, stop and every other event are ignored.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) homeViewModel.loadHomeData()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The effect's cleanup is the HomeScreenObserverDisposable built from the same owner and
        // observer that were just registered.
        HomeScreenObserverDisposable(lifecycleOwner, observer)
    }
    val state by homeViewModel.homeData.collectAsState()
    val feed by homeViewModel.feed.collectAsState()
    val profile by homeViewModel.profile.collectAsState()

    Box(Modifier.fillMaxSize().background(backgroundColor)) {
        // Success shows the page, Failure offers a retry and a jump to search, and every other
        // state shows the skeleton.
        when (val current = state) {
            is NetworkState.Success -> HomeContent(current.data, feed, profile, homeViewModel.isLoggedIn(), homeViewModel.focusMemory)
            is NetworkState.Failure -> ErrorRetry(
                "صفحه اصلی بارگذاری نشد",
                ErrorText.forThrowable(current.throwable),
                onRetry = { homeViewModel.loadHomeData() },
                secondaryLabel = "جستجو",
                onSecondary = { nav.navigate(Screen.Search.route) },
            )
            else -> HomeSkeleton()
        }
    }
}

/**
 * Each section is a lazy item with its own string key, so Compose can match items by key when the
 * data reloads and the sections shift.
 */
@Composable
private fun HomeContent(
    data: HomePageData,
    feed: SeriesFeed?,
    profile: UserProfile?,
    loggedIn: Boolean,
    memory: FocusMemory,
) {
    val nav = LocalProvider.LocalNavController.current
    val slides = data.slider.orEmpty()
    // Index of the slide shown in the hero; HeroSlideItem gets this holder to change it, and it is
    // clamped where it is read.
    val heroIndex = remember { mutableIntStateOf(0) }
    // True until a thumb takes focus: only then does the screen place focus itself.
    val restingFocus = remember { mutableStateOf(true) }
    // Returning from another screen, the card left there takes focus back through focusMemory; on
    // first entry the first hero thumb does.
    remember { if (!memory.beginRestore() && restingFocus.value) memory.pending = "thumb-0" }
    // pageSpec becomes the page's bring-into-view spec and learns through pinTop when the hero
    // holds focus; rowSpec is a separate instance handed only to the feed-grid rows.
    val pageSpec = remember { PageScrollSpec() }
    val rowSpec = remember { PageScrollSpec() }
    val continueWatching = data.continue_watching.orEmpty()
    // Parsed only when logged in and the raw user_list is a JSON object; a parse failure gives
    // null and hides all four list rows. It is parsed again only when the raw value or the login
    // state changes.
    val userLists = remember(data.user_list, loggedIn) {
        data.user_list?.takeIf { loggedIn && it.isJsonObject }
            ?.let { runCatching { AppJson.gson.fromJson(it, UserLists::class.java) }.getOrNull() }
    }
    // Grids with no posts are dropped before pairing, so each remaining title maps to a tab with
    // at least one card.
    val grids = feed?.grids.orEmpty().filter { !it.posts.isNullOrEmpty() }.map { it.title to gridTab(it) }

    CompositionLocalProvider(LocalBringIntoViewSpec provides pageSpec) {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 48.dp)) {
            item("top") { TopBar(profile, loggedIn) }
            if (slides.isNotEmpty()) {
                item("hero") {
                    // pinTop follows whether anything inside the hero, such as a thumbnail, has
                    // focus.
                    Box(Modifier.fillMaxWidth().height(440.dp).onFocusChanged { pageSpec.pinTop = it.hasFocus }) {
                        // Clamped because heroIndex outlives a reload that may bring fewer slides:
                        // index 5 with 3 slides reads the slide at index 2.
                        val slide = slides[heroIndex.intValue.coerceIn(slides.indices)]
                        // Uses the slide's background image and falls back to its poster.
                        HomeScreenSingletons.imageLambda(slide.background ?: slide.poster.orEmpty())
                        Box(
                            Modifier.fillMaxSize().background(
                                Brush.horizontalGradient(listOf(backgroundColor, backgroundColor.copy(alpha = 0.2f)))
                            )
                        )
                        Column(Modifier.align(Alignment.BottomStart).padding(horizontal = gutter)) {
                            // Keyed by the slide value, so a change of heroIndex animates the info
                            // block over to the new slide.
                            AnimatedContent(slide, label = "hero") { HomeScreenSingletons.heroLambda(this, it) }
                            Spacer(Modifier.height(18.dp))
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                // One HeroSlideItem instance serves every thumbnail; the items
                                // call passes it the item scope and the index.
                                val thumb = HeroSlideItem(slides, heroIndex, nav, memory, restingFocus)
                                items(
                                    slides.size,
                                    HeroIndexedKey({ i, s -> "hero-$i-${s.id}" }, slides),
                                    HeroIndexedContentType(slides),
                                ) { thumb(this, it) }
                            }
                        }
                    }
                }
            }
            // Continue watching stays hidden for guests even when the server sends entries.
            if (loggedIn && continueWatching.isNotEmpty()) {
                item("continue") {
                    SectionTitle("ادامه تماشا")
                    LazyRow(contentPadding = PaddingValues(horizontal = gutter), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        val item = ContinueRowItem(continueWatching, memory, nav)
                        // Keys fall back from post_id to slug.
                        items(
                            continueWatching.size,
                            ContinueRowKey({ "cw-${it.post_id ?: it.slug}" }, continueWatching),
                            ContinueRowContentType(ContinueRowNoContentType, continueWatching),
                        ) { item(this, it) }
                    }
                }
            }
            // Each movies block becomes a row keyed movies0, movies1 and so on; countries with
            // empty post lists are removed, and a block left with no tab adds no row. Movie tabs
            // carry no archive route, so their rows show no more button.
            data.latest_movies.orEmpty().forEachIndexed { i, movies ->
                val tabs = movies.countries.orEmpty().map { c ->
                    RowTab(c.name.orEmpty(), c.posts.orEmpty().map { HomeCard(it.id, it.name, it.poster, it.slug) })
                }.filter { it.cards.isNotEmpty() }
                if (tabs.isNotEmpty()) item("movies$i") { PosterRow(movies.title ?: "فیلم\u200cها", null, "movies$i", tabs, memory) }
            }
            // Series tabs differ from movie tabs only in the more route: have_more must be exactly
            // true, and a null type_id gives a null id to Screen.Archive.create.
            data.latest_series.orEmpty().forEachIndexed { i, series ->
                val tabs = series.countries.orEmpty().map { c ->
                    RowTab(
                        c.name.orEmpty(),
                        c.posts.orEmpty().map { HomeCard(it.id, it.name, it.poster, it.slug) },
                        if (c.have_more == true) Screen.Archive.create(c.type_id?.toInt(), "tv") else null,
                    )
                }.filter { it.cards.isNotEmpty() }
                if (tabs.isNotEmpty()) item("series$i") { PosterRow(series.title ?: "سریال\u200cها", null, "series$i", tabs, memory) }
            }
            // The four list rows appear in this fixed order, each only when its list is non-empty;
            // the title doubles as the item key, so the titles have to stay distinct.
            userLists?.let { lists ->
                listOf(
                    "در حال تماشا" to lists.is_watching,
                    "تمام\u200cشده" to lists.is_ended,
                    "به\u200cزودی" to lists.is_soon,
                    "رها شده" to lists.is_dropped,
                ).filter { !it.second.isNullOrEmpty() }.forEach { (title, cards) ->
                    item("list-$title") { UserListRow(title, cards!!) }
                }
            }
            // The genre row appears only when the feed has genres; with no feed yet it is absent.
            val genres = feed?.genres.orEmpty()
            if (genres.isNotEmpty()) {
                item("genres") {
                    SectionTitle("ژانرها")
                    LazyRow(contentPadding = PaddingValues(horizontal = gutter), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        val item = GenreRowItem(genres, memory, nav)
                        items(
                            genres.size,
                            GenreRowKey({ "genre-${it.id}" }, genres),
                            GenreRowContentType(GenreRowNoContentType, genres),
                        ) { item(this, it) }
                    }
                }
            }
            // Feed grids become separate lazy items keyed extra0, extra1 and so on, all drawn by
            // one HomeContentRowItem that also gets rowSpec and the focus memory.
            val gridRow = HomeContentRowItem(grids, rowSpec, memory)
            items(
                grids.size,
                HomeContentItemKey({ i, _ -> "extra$i" }, grids),
                HomeContentItemContentType(grids),
            ) { gridRow(this, it) }
        }
    }
}

/**
 * Turns one feed grid into a single tab; a more route is built only when have_more is true, from
 * the grid's type_id and the type string tv.
 */
private fun gridTab(grid: FeedGrid) = RowTab(
    grid.title.orEmpty(),
    grid.posts.orEmpty().map { HomeCard(it.id, it.name, it.poster, it.slug) },
    if (grid.have_more == true) Screen.Archive.create(grid.type_id?.toInt(), "tv") else null,
)

/**
 * focusGroup makes the title row's buttons one focus group for D-pad traversal.
 */
@Composable
private fun TopBar(profile: UserProfile?, loggedIn: Boolean) {
    val nav = LocalProvider.LocalNavController.current
    Row(
        Modifier.fillMaxWidth().padding(horizontal = gutter, vertical = 18.dp).focusGroup(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("فلیکس دراما", color = white, fontSize = 24.sp, fontWeight = FontWeight.Black, fontFamily = customFont)
        Spacer(Modifier.weight(1f))
        TvButton("جستجو", onClick = { nav.navigate(Screen.Search.route) })
        if (loggedIn) {
            // Falls back from a non-blank display_name to username, then to a fixed label; a blank
            // username is still used as it is.
            val name = profile?.display_name?.takeIf { it.isNotBlank() } ?: profile?.username ?: "حساب من"
            TvButton(name, onClick = { nav.navigate(Screen.Profile.route) })
        } else {
            TvButton("ورود", onClick = { nav.navigate(Screen.Login.route) }, style = TvButtonStyle.Primary)
        }
    }
}

/** A titled row of poster cards, with one chip per tab when there are several. */
@Composable
internal fun PosterRow(title: String, subtitle: String?, rowKey: String, tabs: List<RowTab>, memory: FocusMemory) {
    val nav = LocalProvider.LocalNavController.current
    // The selected tab is saved per rowKey, so it survives recomposition and saved state, and two
    // rows never share one selection.
    var selected by rememberSaveable(rowKey) { mutableIntStateOf(0) }
    // Clamped so a reload with fewer tabs cannot index past the end: saved index 2 with two tabs
    // selects tab 1.
    val tab = tabs[selected.coerceIn(tabs.indices)]
    Row(
        Modifier.padding(start = gutter, end = gutter, top = 26.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = white, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = customFont)
        if (subtitle != null) Text(subtitle, color = mediumTextColor, fontSize = 15.sp, fontFamily = customFont)
        // Chips appear only when there is more than one tab; a single tab shows just the title and
        // subtitle.
        if (tabs.size > 1) {
            Spacer(Modifier.width(8.dp))
            tabs.forEachIndexed { i, t -> TvChip(t.label, i == selected, { selected = i }) }
        }
        // The more button follows the selected tab, so it can show for one country and not for
        // another in the same row.
        tab.moreRoute?.let { route -> TvButton("بیشتر", onClick = { nav.navigate(route) }) }
    }
    LazyRow(contentPadding = PaddingValues(horizontal = gutter), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        val cards = tab.cards
        // Built from the selected tab's cards, so a chip click swaps the whole card list inside
        // the same LazyRow.
        val card = PosterRowItem(cards, nav, memory, rowKey, tab)
        // Card keys are the id, or the slug when the id is null, turned into text.
        items(
            cards.size,
            PosterRowKey({ card -> (card as HomeCard).let { "${it.id ?: it.slug}" } }, cards),
            PosterRowContentType(PosterRowNoContentType, cards),
        ) { card(this, it) }
    }
}

@Composable
private fun UserListRow(title: String, cards: List<UserListCard>) {
    val nav = LocalProvider.LocalNavController.current
    SectionTitle(title)
    LazyRow(contentPadding = PaddingValues(horizontal = gutter), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        val item = UserListsSectionItemContent(cards, nav)
        // Keys fall back from id to slug to the card's position in the list.
        items(
            cards.size,
            UserListsSectionItemKey({ i, c -> "${c.id ?: c.slug ?: i}" }, cards),
            UserListsSectionContentType(cards),
        ) { item(this, it) }
    }
}

/** Hero details of the selected slide. */
@Composable
internal fun HeroInfo(slide: Slider) {
    // The title is cut to one line and the story to three, both ending in an ellipsis, inside a
    // fixed 620dp column.
    Column(Modifier.width(620.dp)) {
        Text(
            slide.name.orEmpty(),
            color = white,
            fontSize = 38.sp,
            fontWeight = FontWeight.Black,
            fontFamily = customFont,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(8.dp))
        // Missing facts are dropped, as is an empty genre list; with a type name, two genres and
        // vote 8 the row shows three facts joined by the dot separator.
        val facts = listOfNotNull(
            slide.type_name,
            slide.genres.takeIf { it.isNotEmpty() }?.joinToString("، "),
            slide.vote?.let { "امتیاز ${persianDigits(it)}" },
            slide.total_episodes?.let { "${persianDigits(it)} قسمت" },
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(facts.joinToString("  ·  "), color = mediumTextColor, fontSize = 16.sp, fontFamily = customFont)
            // The badge shows only when is_exclusive_sub is true; null counts as not exclusive.
            if (slide.is_exclusive_sub == true) {
                Spacer(Modifier.width(10.dp))
                Text(
                    "زیرنویس اختصاصی",
                    modifier = Modifier.background(yellowColor, RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
                    color = Color.Black,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = customFont,
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        Text(
            slide.story.orEmpty(),
            color = mediumTextColor,
            fontSize = 16.sp,
            fontFamily = customFont,
            lineHeight = 26.sp,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Thumbnail of a hero slide; focus selects the slide, a click opens its detail. */
@Composable
internal fun HeroThumb(slide: Slider, selected: Boolean, onFocus: () -> Unit, onClick: () -> Unit, modifier: Modifier) {
    // onFocus runs only when this thumb itself gains focus, not when focus leaves it or sits in a
    // child.
    Surface(
        onClick = onClick,
        modifier = modifier.size(150.dp, 86.dp).onFocusChanged { if (it.isFocused) onFocus() },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
        colors = ClickableSurfaceDefaults.colors(containerColor = surfaceLow),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = androidx.tv.material3.Border(androidx.compose.foundation.BorderStroke(2.dp, white), RoundedCornerShape(12.dp)),
        ),
    ) {
        NetImage(slide.background ?: slide.poster, slide.name, Modifier.fillMaxSize())
        // The selected flag is handed to playIconLambda together with the surface's box scope.
        HomeScreenSingletons.playIconLambda(this, selected)
    }
}

/**
 * Placeholder for every state other than success and failure: one hero-sized block and six
 * poster-sized blocks, all drawn with the shimmer modifier.
 */
@Composable
private fun HomeSkeleton() {
    Column(Modifier.fillMaxSize().padding(horizontal = gutter, vertical = 40.dp)) {
        Box(Modifier.fillMaxWidth().height(320.dp).shimmer(RoundedCornerShape(18.dp)))
        Spacer(Modifier.height(28.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            repeat(6) { Box(Modifier.width(150.dp).height(225.dp).shimmer()) }
        }
    }
}
