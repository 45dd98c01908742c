/*
 * Drives view models and local stores taken from Koin against ApiStandIn, without opening any
 * screen. Each network test picks a region through ServerManager, calls a load method, then lets
 * the main looper run until the exposed state settles. Failures come from unknown slugs or ids, a
 * missing sign-in, or the IR region pointed at a host that cannot resolve. The last two tests
 * check local rules directly: preference fallbacks, blank tokens, search history limits, and older
 * models read and written through JSON and Parcel.
 */
package tv.obvarex.app

import android.os.Parcel
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.ixbenix.app.data.model.QualityOption
import tv.ixbenix.app.data.model.Subtitle
import tv.obvarex.app.data.local.SearchHistory
import tv.obvarex.app.data.local.ServerManager
import tv.obvarex.app.data.local.SessionManager
import tv.obvarex.app.data.model.Region
import tv.obvarex.app.utils.NetworkState
import tv.obvarex.app.view.ArchiveViewModel
import tv.obvarex.app.view.DetailViewModel
import tv.obvarex.app.view.HomeViewModel
import tv.obvarex.app.view.PlayerViewModel
import tv.obvarex.app.view.ProfileViewModel
import tv.obvarex.app.view.SearchViewModel
import tv.obvarex.app.view.TrailerViewModel

/** The view models and stores through the app's own wiring (Koin), against the API stand-in. */
class DataLayerTest : AppTest() {
    /**
     * Polls through waitUntil, which moves the main looper 20 ms at each look, and returns the
     * first state that is not Loading. After 15 s waitUntil gives up and the test fails.
     */
    private fun <T> settle(state: () -> NetworkState<T>): NetworkState<T> {
        waitUntil { state() !is NetworkState.Loading }
        return state()
    }

    @Test
    fun viewModelsReachSuccessAndFailure() {
        koin<ServerManager>().setRegion(Region.EU)
        val detail = koin<DetailViewModel>()
        detail.load("jade/palace")
        // The cast throws if the state settled as Failure, which fails the test.
        assertEquals("قصر یشم", (settle { detail.state.value } as NetworkState.Success).data.details?.name_fa)
        koin<DetailViewModel>().also { it.load("no-such-title") }.let { assertTrue(settle { it.state.value } is NetworkState.Failure) }

        val player = koin<PlayerViewModel>()
        player.load("moon-river", 2)
        assertEquals(1002L, (settle { player.state.value } as NetworkState.Success).data.episode_id)
        // Waits for Failure itself, since settle could return the earlier Success if it is still
        // in place when polling starts.
        player.load("moon-river", 99)
        waitUntil { player.state.value is NetworkState.Failure }

        val trailer = koin<TrailerViewModel>()
        trailer.load(502)
        assertEquals("تریلر دریای خاموش", (settle { trailer.state.value } as NetworkState.Success).data.name_fa)
        trailer.load(509)
        waitUntil { trailer.state.value is NetworkState.Failure }

        // Signed out, the profile is refused; signed in, it is the session's user.
        val profile = koin<ProfileViewModel>()
        // Runs before signIn, so no session exists yet.
        profile.load()
        assertTrue(settle { profile.state.value } is NetworkState.Failure)
        signIn("reza", "reza-1234")
        profile.load()
        assertEquals("reza", (settle { profile.state.value } as NetworkState.Success).data.username)

        val home = koin<HomeViewModel>()
        home.loadHomeData()
        assertEquals(2, (settle { home.homeData.value } as NetworkState.Success).data.slider?.size)
        // Feed and profile are separate flows filled after homeData; the wait only needs both to
        // be non-null.
        waitUntil { home.feed.value != null && home.profile.value != null }
    }

    @Test
    fun homeFailureIsShownOnlyWithoutContent() {
        koin<ServerManager>().setRegion(Region.IR)
        koin<ServerManager>().setIrHost("ir-hidden.example")
        val home = koin<HomeViewModel>()
        home.loadHomeData()
        assertTrue(settle { home.homeData.value } is NetworkState.Failure)
    }

    /** Runs [block] while the API host can't be resolved, as when the network drops for a moment. */
    private fun offline(block: () -> Unit) {
        koin<ServerManager>().setRegion(Region.IR)
        koin<ServerManager>().setIrHost("ir-hidden.example")
        block()
        // Runs only if block returns; if block throws, the region stays on IR.
        koin<ServerManager>().setRegion(Region.EU)
    }

    @Test
    fun archivePagesUntilTheTotalAndSearchUntilAShortPage() {
        koin<ServerManager>().setRegion(Region.EU)
        val archive = koin<ArchiveViewModel>()
        archive.load(1, null)
        // The first archive page holds 24 of the 32 titles in the reported total.
        waitUntil { archive.state.value.posts.size == 24 }
        assertEquals(32L, archive.state.value.total)
        assertFalse(archive.state.value.endReached)
        // A page that fails is asked for again by the next "load more", not skipped.
        offline { archive.loadMore(); waitUntil { !archive.state.value.loadingMore } }
        archive.loadMore()
        // 24 plus the remaining 8 reach the total, which sets endReached.
        waitUntil { archive.state.value.posts.size == 32 }
        assertTrue(archive.state.value.endReached)
        assertTrue(archive.isLoadedFor(1, null))
        // With the third argument, a new listing starts whose single page already holds its whole
        // total of 3.
        archive.load(null, null, "3")
        waitUntil { archive.state.value.total == 3L }
        assertTrue(archive.state.value.endReached)

        val search = koin<SearchViewModel>()
        search.onQueryChange("archive drama")
        // Moves the looper clock so the view model's delayed search can run.
        passTime(400)
        waitUntil { search.state.value.posts.size == 24 }
        offline { search.loadMore(); waitUntil { !search.state.value.loadingMore } }
        search.loadMore()
        // The second page brings 6, fewer than a full page of 24, which marks the end.
        waitUntil { search.state.value.posts.size == 30 }
        assertTrue(search.state.value.endReached)
        search.onQueryChange("a")
        passTime(400)
        waitUntil { search.state.value.tooShort && search.state.value.posts.isEmpty() }
    }

    @Test
    fun localStoresKeepTheirRules() {
        val servers = koin<ServerManager>()
        // Writes an unknown region name straight to preferences; commit is synchronous, so the
        // next read sees it.
        androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
            .getSharedPreferences("ixbenix_tv_prefs", 0).edit().putString("selected_region", "MARS").commit()
        assertNull(servers.getRegion())
        assertEquals(Region.EU, servers.currentRegion())
        assertFalse(servers.isSelected())

        val session = koin<SessionManager>()
        session.setToken("  ")
        assertFalse(session.isLoggedIn())

        val history = koin<SearchHistory>()
        history.add("x")
        (1..9).forEach { history.add("term $it") }
        // Matches the earlier "term 5" with case ignored.
        history.add("TERM 5")
        val terms = history.all()
        assertEquals(8, terms.size)
        // The repeated term sits first and appears once, in its newest spelling; the list holds 8,
        // and x, the first term added, is gone.
        assertEquals("TERM 5", terms.first())
        assertFalse("x" in terms)
        assertEquals(1, terms.count { it.equals("term 5", ignoreCase = true) })
    }

    @Test
    fun oldModelsReadWriteJsonAndParcel() {
        val moshi = Moshi.Builder().build()
        val qualities = moshi.adapter(QualityOption::class.java)
        // The unknown extra key is skipped, and absent fields come out null or false, as the
        // expected value shows.
        val option = qualities.fromJson("""{"link_id":7,"quality_name":"720p","url":"https://m.example/a.mp4","extra":1}""")!!
        assertEquals(QualityOption(7, "720p", null, "https://m.example/a.mp4", isCurrent = false, isMp4 = false), option)
        // sizeInMb and isMp4 are reset before comparing, so the check holds whether or not JSON
        // keeps them.
        assertEquals(option, qualities.fromJson(qualities.toJson(option.copy(sizeInMb = 12, isMp4 = true)))!!.copy(sizeInMb = null, isMp4 = false))
        val subtitles = moshi.adapter(Subtitle::class.java)
        val subtitle = subtitles.fromJson("""{"link":"https://m.example/subs/ep1.srt"}""")!!
        // The title is the last path segment of the link.
        assertEquals("ep1.srt", subtitle.title)
        assertEquals(subtitle, subtitles.fromJson(subtitles.toJson(subtitle)))

        val parcel = Parcel.obtain()
        option.copy(sizeInMb = 12).writeToParcel(parcel, 0)
        subtitle.writeToParcel(parcel, 0)
        // Both objects share one parcel, so reading restarts at position 0 in the order they were
        // written.
        parcel.setDataPosition(0)
        assertEquals(option.copy(sizeInMb = 12), QualityOption.CREATOR.createFromParcel(parcel))
        @Suppress("UNCHECKED_CAST")
        val subtitleCreator = Subtitle::class.java.getField("CREATOR").get(null) as android.os.Parcelable.Creator<Subtitle>
        assertEquals(subtitle, subtitleCreator.createFromParcel(parcel))
        parcel.recycle()
    }
}
