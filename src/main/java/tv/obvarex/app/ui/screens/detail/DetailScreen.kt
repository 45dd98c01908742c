/*
 * Shows one title's detail page. `DetailScreen` reloads the post through `DetailViewModel` on
 * every resume and shows a skeleton, an error with retry, or `DetailContent`, depending on the
 * NetworkState. `DetailContent` works out the episode numbers, the seen episodes and the episode
 * to start or resume from the response. It then lays out a lazy column of header, genre chips,
 * episode rows, cast and related titles, each list row built by small item-content, key and
 * content-type classes over the same list. Every watch action goes through `handleWatch`, which
 * checks login and then the server's profile and popup flags before playing. A poster-popup state
 * shared by the header and the episode rows opens the poster dialog.
 */
package tv.obvarex.app.ui.screens.detail

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import org.koin.compose.viewmodel.koinViewModel
import tv.obvarex.app.data.model.CastMember
import tv.obvarex.app.data.model.Episode
import tv.obvarex.app.data.model.PostDetails
import tv.obvarex.app.data.model.PostInfoResponse
import tv.obvarex.app.data.model.RelatedTitle
import tv.obvarex.app.ui.components.ErrorRetry
import tv.obvarex.app.ui.components.NetImage
import tv.obvarex.app.ui.components.TvBackButton
import tv.obvarex.app.ui.components.TvButton
import tv.obvarex.app.ui.components.TvButtonStyle
import tv.obvarex.app.ui.components.gutter
import tv.obvarex.app.ui.components.persianDigits
import tv.obvarex.app.ui.components.shimmer
import tv.obvarex.app.ui.theme.backgroundColor
import tv.obvarex.app.ui.theme.buttonSelectedColor
import tv.obvarex.app.ui.theme.mediumTextColor
import tv.obvarex.app.ui.theme.mutedTextColor
import tv.obvarex.app.ui.theme.surfaceLow
import tv.obvarex.app.ui.theme.white
import tv.obvarex.app.utils.ErrorText
import tv.obvarex.app.utils.LocalProvider
import tv.obvarex.app.utils.NetworkState
import tv.obvarex.app.utils.PlaybackRules
import tv.obvarex.app.utils.customFont
import tv.obvarex.app.view.DetailViewModel

/**
 * Episodes are chunked into rows of this size: 12 episodes give rows of 5, 5 and 2.
 */
private const val EPISODES_PER_ROW = 5

/**
 * Navigation is left to the caller; this screen only invokes the callbacks it is given.
 */
@Composable
fun DetailScreen(
    slug: String,
    onBack: () -> Unit,
    onPlayEpisode: (Int) -> Unit,
    onTrailer: (Long) -> Unit,
    onOpenGenre: (id: Long?, title: String?) -> Unit,
    onOpenRelated: (String) -> Unit,
    onNeedLogin: () -> Unit,
    onNeedProfile: () -> Unit,
    viewModel: DetailViewModel = koinViewModel(),
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // ON_RESUME comes on entry too; later ones pick up the episodes seen while watching.
    DisposableEffect(lifecycleOwner, slug) {
        // Reacts only to ON_RESUME; all other lifecycle events are ignored.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.load(slug)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The effect is keyed on `lifecycleOwner` and `slug`, so a new slug sets up a fresh
        // observer.
        DetailScreenOnDispose(lifecycleOwner, observer)
    }
    val state by viewModel.state.collectAsState()
    Box(Modifier.fillMaxSize().background(backgroundColor)) {
        // Any state other than Success or Failure, such as one before the first result, shows the
        // skeleton; retry calls `load` again with the same slug.
        when (val current = state) {
            is NetworkState.Success -> DetailContent(
                current.data, onBack, onPlayEpisode, onTrailer, onOpenGenre, onOpenRelated, onNeedLogin, onNeedProfile,
            )
            is NetworkState.Failure -> ErrorRetry(
                "اطلاعات این عنوان بارگذاری نشد",
                ErrorText.forThrowable(current.throwable),
                onRetry = { viewModel.load(slug) },
                secondaryLabel = "بازگشت",
                onSecondary = onBack,
            )
            else -> DetailSkeleton()
        }
    }
}

@Composable
private fun DetailContent(
    data: PostInfoResponse,
    onBack: () -> Unit,
    onPlayEpisode: (Int) -> Unit,
    onTrailer: (Long) -> Unit,
    onOpenGenre: (id: Long?, title: String?) -> Unit,
    onOpenRelated: (String) -> Unit,
    onNeedLogin: () -> Unit,
    onNeedProfile: () -> Unit,
) {
    // Login is read through the home view model at click time, inside the lambda, rather than once
    // during composition.
    val homeViewModel = LocalProvider.LocalHomeViewModel.current
    val isLoggedIn: () -> Boolean? = { homeViewModel.isLoggedIn() }
    val details = data.details
    val episodes = data.episodes.orEmpty()
    // Episodes without a number are left out of `numbers` and `seen`, but they still appear in
    // `rows`, which chunks the full list.
    val numbers = episodes.mapNotNull { it.episode_number }
    val seen = episodes.filter { it.is_seen == true }.mapNotNull { it.episode_number }
    // If no episode has a number, play starts at episode 1.
    val firstEpisode = numbers.minOrNull() ?: 1
    // When `continueEpisode` returns null, the lowest episode number is used: numbers 3, 4 and 5
    // give 3.
    val startEpisode = PlaybackRules.continueEpisode(data.continue_episode, numbers, seen) ?: firstEpisode
    // With episodes 1 to 8, nothing seen and a start of 1, this is false and the button plays. If
    // episode 1 is seen, or the start is 4, it resumes.
    val resuming = seen.isNotEmpty() || startEpisode != firstEpisode
    // Set by `handleWatch`; while it is non-null, the poster dialog below is shown.
    val popupPoster = remember { mutableStateOf<String?>(null) }
    val watchFocus = remember { FocusRequester() }
    // The watch button moves focus down to this requester when resuming; it is handed to the
    // episode rows.
    val continueFocus = remember { FocusRequester() }
    val rows = episodes.chunked(EPISODES_PER_ROW)
    val genres = details?.genres.orEmpty()
    val cast = data.casts?.main_role.orEmpty()
    val related = data.relatedTitles()

    // The 48dp bottom padding leaves room under the last section when scrolled to the end.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 48.dp)) {
        item("header") {
            Box(Modifier.fillMaxWidth().height(420.dp)) {
                // The banner is preferred, with the poster used as a fallback.
                NetImage(details?.banner ?: details?.poster, null, Modifier.fillMaxSize())
                // The overlay is fully opaque on the start side and fades to 35% toward the end,
                // over the banner.
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.horizontalGradient(listOf(backgroundColor, backgroundColor.copy(alpha = 0.35f)))
                    )
                )
                TvBackButton(onClick = onBack, modifier = Modifier.align(Alignment.TopStart).padding(24.dp))
                Row(Modifier.align(Alignment.BottomStart).padding(horizontal = gutter, vertical = 20.dp)) {
                    NetImage(details?.poster, details?.name_fa, Modifier.width(170.dp).aspectRatio(2f / 3f).clip(RoundedCornerShape(14.dp)))
                    Spacer(Modifier.width(28.dp))
                    Header(details, data, startEpisode, resuming, watchFocus, continueFocus, isLoggedIn, onNeedLogin, onNeedProfile, onPlayEpisode, popupPoster, onTrailer)
                }
            }
        }
        // Each section below is added only when its list is not empty, so an empty section leaves
        // no title or spacing.
        if (genres.isNotEmpty()) {
            item("genres") {
                LazyRow(contentPadding = PaddingValues(horizontal = gutter), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    val chip = GenreItemContent(genres, onOpenGenre)
                    // The genre key combines id and name, for example "g-4-Drama".
                    items(
                        genres.size,
                        GenreItemKey({ "g-${it.id}-${it.name}" }, genres),
                        GenreContentType(GenreNoContentType, genres),
                    ) { chip(this, it) }
                }
            }
        }
        if (rows.isNotEmpty()) {
            // The episodes header is a separate item, so it scrolls independently of the rows.
            item("episodes-header", content = DetailScreenSingletons.episodesHeader)
            // The row content receives everything a card needs to mark the resume episode and to
            // call `handleWatch`.
            val row = EpisodeItemContent(
                rows, EPISODES_PER_ROW, startEpisode, seen.size, firstEpisode, resuming, continueFocus,
                isLoggedIn, onNeedLogin, data, onNeedProfile, details, onPlayEpisode, popupPoster,
            )
            // A row is keyed by its first episode's id, or by its number when the id is null: a
            // row starting at id null and number 6 is "eps-6".
            items(
                rows.size,
                EpisodeItemKey({ "eps-${it.first().id ?: it.first().episode_number}" }, rows),
                EpisodeContentType(EpisodeNoContentType, rows),
            ) { row(this, it) }
        }
        if (cast.isNotEmpty()) {
            item("cast") {
                SectionTitle("بازیگران")
                LazyRow(contentPadding = PaddingValues(horizontal = gutter), horizontalArrangement = Arrangement.spacedBy(18.dp)) {
                    val avatar = CastItemContent(cast)
                    // Cast keys use the slug, or the name when the slug is null; keys must be
                    // unique within one LazyRow.
                    items(
                        cast.size,
                        CastItemKey({ c: CastMember -> "c-${c.slug ?: c.name}" }, cast),
                        CastContentType(CastNoContentType, cast),
                    ) { avatar(this, it) }
                }
            }
        }
        if (related.isNotEmpty()) {
            item("related") {
                SectionTitle("عناوین مرتبط")
                LazyRow(contentPadding = PaddingValues(horizontal = gutter), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    val poster = RelatedItemContent(related, onOpenRelated)
                    // Related titles are keyed by slug alone, and LazyRow requires each key in a
                    // row to be distinct.
                    items(
                        related.size,
                        RelatedItemKey({ r: RelatedTitle -> r.slug }, related),
                        RelatedContentType(RelatedNoContentType, related),
                    ) { poster(this, it) }
                }
            }
        }
    }

    // The dismiss request and the close button both clear the state, and clearing it removes the
    // dialog.
    popupPoster.value?.let { poster ->
        Dialog(onDismissRequest = { popupPoster.value = null }) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                NetImage(poster, null, Modifier.width(360.dp).aspectRatio(2f / 3f).clip(RoundedCornerShape(18.dp)))
                Spacer(Modifier.height(16.dp))
                val close = remember { FocusRequester() }
                Surface(
                    onClick = { popupPoster.value = null },
                    modifier = Modifier.focusRequester(close),
                    shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(24.dp)),
                    colors = ClickableSurfaceDefaults.colors(containerColor = surfaceLow, focusedContainerColor = buttonSelectedColor),
                    content = DetailScreenSingletons.closeButtonLabel,
                )
                // Moves focus to the close button when the popup opens, so the remote can dismiss
                // it straight away.
                LaunchedEffect(Unit) { runCatching { close.requestFocus() } }
            }
        }
    }
    // Puts initial focus on the watch button when `DetailContent` first enters composition.
    LaunchedEffect(Unit) { runCatching { watchFocus.requestFocus() } }
}

@Composable
private fun Header(
    details: PostDetails?,
    data: PostInfoResponse,
    startEpisode: Int,
    resuming: Boolean,
    watchFocus: FocusRequester,
    continueFocus: FocusRequester,
    isLoggedIn: () -> Boolean?,
    onNeedLogin: () -> Unit,
    onNeedProfile: () -> Unit,
    onPlayEpisode: (Int) -> Unit,
    popupPoster: MutableState<String?>,
    onTrailer: (Long) -> Unit,
) {
    Column(Modifier.width(640.dp)) {
        Text(details?.name_fa.orEmpty(), color = white, fontSize = 34.sp, fontWeight = FontWeight.Black, fontFamily = customFont, maxLines = 1)
        details?.name_en?.let { Text(it, color = mutedTextColor, fontSize = 16.sp, fontFamily = customFont, maxLines = 1) }
        Spacer(Modifier.height(8.dp))
        // Missing facts are dropped. The rating reads as its label and value, followed by the vote
        // count in parentheses only when a count exists, with all digits converted.
        val facts = listOfNotNull(
            details?.type_fa,
            details?.year?.let { persianDigits(it) },
            details?.vote_mdl?.let { v -> "امتیاز ${persianDigits(v)}" + (details.vote_mdl_count?.let { " (${persianDigits(it)} رأی)" } ?: "") },
            details?.duration,
            details?.age_rate,
        )
        Text(facts.joinToString("  ·  "), color = mediumTextColor, fontSize = 16.sp, fontFamily = customFont)
        // The status line and the last-updated line each appear only when present.
        listOfNotNull(details?.status_text, details?.last_updated_text).forEach {
            Text(it, color = mutedTextColor, fontSize = 14.sp, fontFamily = customFont)
        }
        Spacer(Modifier.height(10.dp))
        // The synopsis is cut off after four lines.
        Text(details?.overview_fa.orEmpty(), color = mediumTextColor, fontSize = 15.sp, fontFamily = customFont, lineHeight = 25.sp, maxLines = 4)
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // When resuming, the label names `startEpisode`. A click passes a null episode poster,
            // so any popup falls back to the title's poster.
            TvButton(
                if (resuming) "ادامه · قسمت ${persianDigits(startEpisode)}" else "پخش",
                onClick = {
                    handleWatch(isLoggedIn, onNeedLogin, data, onNeedProfile, details, onPlayEpisode, popupPoster, startEpisode, null)
                },
                modifier = Modifier.focusRequester(watchFocus).focusProperties { if (resuming) down = continueFocus },
                style = TvButtonStyle.Primary,
            )
            // The trailer button exists only when the post has a trailer id.
            details?.trailer_id?.let { id -> TvButton("تریلر", onClick = { onTrailer(id) }) }
        }
    }
}

/**
 * The watch rules, in order: sign in first; then the server may send the user to the profile
 * (no subscription) or to a poster popup; else the episode plays.
 */
internal fun handleWatch(
    isLoggedIn: () -> Boolean?,
    onNeedLogin: () -> Unit?,
    data: PostInfoResponse,
    onNeedProfile: () -> Unit?,
    details: PostDetails?,
    onPlayEpisode: (Int) -> Unit?,
    popupPosterState: MutableState<String?>,
    episode: Int,
    episodePoster: String?,
) {
    // A null login answer counts as signed out. The profile flag is checked before the popup flag.
    // If the episode poster and the title poster are both null, the popup state stays null and
    // nothing appears.
    when {
        isLoggedIn() != true -> onNeedLogin()
        data.episode_to_profile == true -> onNeedProfile()
        data.episode_to_popup == true -> popupPosterState.value = episodePoster ?: details?.poster
        else -> onPlayEpisode(episode)
    }
}

/** One episode: its still, its number, a seen mark and the resume mark. */
@Composable
internal fun EpisodeCard(
    episode: Episode,
    resumeHere: Boolean,
    modifier: Modifier,
    focusModifier: Modifier,
    onClick: () -> Unit,
) {
    // `modifier` sizes the whole card with its caption, while `focusModifier` goes on the
    // focusable Surface.
    Column(modifier) {
        Surface(
            onClick = onClick,
            modifier = focusModifier.fillMaxWidth().aspectRatio(16f / 9f),
            shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
            colors = ClickableSurfaceDefaults.colors(containerColor = surfaceLow, focusedContainerColor = buttonSelectedColor),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f),
        ) {
            // An episode without a number is labelled as episode 0.
            NetImage(episode.episode_poster, "قسمت ${persianDigits(episode.episode_number ?: 0)}", Modifier.fillMaxSize())
            // The resume mark sits at the top start and the seen mark at the bottom end, so both
            // can show on one card.
            if (resumeHere) {
                Text(
                    "ادامه",
                    modifier = Modifier.align(Alignment.TopStart).padding(8.dp)
                        .background(buttonSelectedColor, RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
                    color = white, fontSize = 13.sp, fontFamily = customFont,
                )
            }
            if (episode.is_seen == true) {
                Text(
                    "دیده‌شده",
                    modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp)
                        .background(backgroundColor.copy(alpha = 0.75f), RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
                    color = mediumTextColor, fontSize = 13.sp, fontFamily = customFont,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Text("قسمت ${persianDigits(episode.episode_number ?: 0)}", color = white, fontSize = 15.sp, fontFamily = customFont)
    }
}

@Composable
internal fun CastAvatar(member: CastMember) {
    Column(Modifier.width(110.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        NetImage(member.poster, member.name, Modifier.size(96.dp).clip(CircleShape).background(surfaceLow))
        Spacer(Modifier.height(6.dp))
        // A missing name shows as empty text under the avatar.
        Text(member.name.orEmpty(), color = mediumTextColor, fontSize = 14.sp, fontFamily = customFont, maxLines = 1)
    }
}

@Composable
internal fun SectionTitle(text: String) {
    // The title uses the same side gutter as the sections, so it lines up with the first item of
    // the row under it.
    Text(
        text,
        modifier = Modifier.padding(start = gutter, end = gutter, top = 26.dp, bottom = 12.dp),
        color = white,
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = customFont,
    )
}

@Composable
private fun DetailSkeleton() {
    // The placeholder imitates the header layout: a 170dp 2:3 poster block next to the title,
    // facts and overview bars.
    Row(Modifier.fillMaxSize().padding(horizontal = gutter, vertical = 60.dp), horizontalArrangement = Arrangement.spacedBy(28.dp)) {
        Box(Modifier.width(170.dp).aspectRatio(2f / 3f).shimmer(RoundedCornerShape(14.dp)))
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Box(Modifier.width(320.dp).height(36.dp).shimmer())
            Box(Modifier.width(480.dp).height(18.dp).shimmer())
            Box(Modifier.width(560.dp).height(90.dp).shimmer())
        }
    }
}
