/*
 * Unit checks of pure model and helper rules, with no server or UI involved. They cover decoding
 * through AppJson.gson, where the PHP API's empty arrays stand for absent objects, the height a
 * VideoLink takes from its quality, bounded ContinueWatchingItem progress, related titles from
 * PostInfoResponse, the PlaybackRules finish and resume choices, and slug parsing in Slugs. Each
 * test builds its own input inline, so the tests share no state and can run in any order.
 */
package tv.obvarex.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.obvarex.app.data.model.ContinueWatchingItem
import tv.obvarex.app.data.model.PostInfoResponse
import tv.obvarex.app.data.model.StreamResponse
import tv.obvarex.app.data.model.VideoLink
import tv.obvarex.app.network.AppJson
import tv.obvarex.app.utils.PlaybackRules
import tv.obvarex.app.utils.Slugs

/** The pure rules the jobs rest on. */
class ModelRulesTest {
    @Test
    fun emptyPhpArraysReadAsMissingObjects() {
        // An empty array where an object is expected decodes to null for casts, details and
        // stream_log, but a list field such as episodes stays an empty list.
        val info = AppJson.gson.fromJson("""{"casts":[],"details":[],"episodes":[],"relations":[]}""", PostInfoResponse::class.java)
        assertNull(info.casts)
        assertNull(info.details)
        assertEquals(emptyList<Any>(), info.episodes)
        val stream = AppJson.gson.fromJson("""{"stream_log":[],"links":[]}""", StreamResponse::class.java)
        assertNull(stream.stream_log)
        // A real stream_log object still decodes, and its timestamp keeps the string form the JSON
        // gives it.
        assertEquals("90", AppJson.gson.fromJson("""{"stream_log":{"timestamp":"90"}}""", StreamResponse::class.java).stream_log?.timestamp)
    }

    @Test
    fun videoLinkHeightComesFromTheQualityIdElseItsName() {
        // Only the quality id and name matter here, so the other five constructor arguments are
        // null.
        fun link(id: Int?, name: String?) = VideoLink(null, id, name, null, null, null, null)
        // Id 5 gives 1080 even with a meaningless name, so the id wins whenever it is present.
        assertEquals(1080, link(5, "whatever").height)
        assertEquals(360, link(1, null).height)
        assertEquals(1440, link(9, "1440p").height)
        // With no id, a name that carries no number gives 0.
        assertEquals(0, link(null, "HD").height)
        // A number too large for an Int also gives 0 rather than overflowing.
        assertEquals(0, link(null, "99999999999p").height)
    }

    @Test
    fun continueWatchingProgressIsBoundedAndNeedsADuration() {
        fun item(duration: Long?, timestamp: Long?) = ContinueWatchingItem(1, 2, 0, 1, duration, timestamp, null, null, null)
        // 450 of 1800 seconds is 25 percent, while 400 of 100 would be 400 percent and is capped
        // at 100.
        assertEquals(25, item(1800, 450).progressPercent)
        assertEquals(100, item(100, 400).progressPercent)
        // A zero duration or a missing timestamp gives null rather than a division by zero.
        assertNull(item(0, 10).progressPercent)
        assertNull(item(100, null).progressPercent)
    }

    @Test
    fun relatedTitlesKeepEntriesWithASlugAndFallBackOnNames() {
        val info = AppJson.gson.fromJson(
            """{"relations":[{"slug":"a","name_fa":" ","name":"Alpha","big_poster":"p.png","relation_type_fa":"دنباله"},{"name_fa":"no slug"},3]}""",
            PostInfoResponse::class.java,
        )
        // single() demands exactly one survivor, so the entry without a slug and the bare number 3
        // must both be dropped. The blank name_fa then falls back to name.
        val related = info.relatedTitles().single()
        assertEquals("Alpha", related.name)
        assertEquals("p.png", related.poster)
        assertEquals("دنباله", related.relation)
        // relations sent as an object instead of an array gives an empty list, not an error.
        assertEquals(emptyList<Any>(), AppJson.gson.fromJson("""{"relations":{}}""", PostInfoResponse::class.java).relatedTitles())
    }

    @Test
    fun playbackRules() {
        // Left 100 of 3600 seconds and 50 of 300 both count as finished, while 800 left of 3600
        // and a zero position do not.
        assertTrue(PlaybackRules.isFinished(3500, 3600))
        assertFalse(PlaybackRules.isFinished(2800, 3600))
        assertFalse(PlaybackRules.isFinished(0, 3600))
        assertTrue(PlaybackRules.isFinished(250, 300))
        // A saved episode that is in the list is returned as is. An unknown saved number 9 gives
        // 3, the first listed episode not among the seen ones, and with nothing saved the result
        // is null whether or not episodes were seen.
        assertEquals(4, PlaybackRules.continueEpisode(4, listOf(1, 2, 3, 4), listOf(1)))
        assertEquals(3, PlaybackRules.continueEpisode(9, listOf(1, 2, 3, 4), listOf(1, 2)))
        assertNull(PlaybackRules.continueEpisode(null, listOf(1, 2), listOf(2)))
        assertNull(PlaybackRules.continueEpisode(null, listOf(1, 2), emptyList()))
    }

    @Test
    fun slugsFromPaths() {
        // fromPostPath returns the slug at the end of a post URL, passes a bare slug through and
        // maps null to an empty string.
        assertEquals("my-drama", Slugs.fromPostPath("https://site.example/posts/my-drama"))
        assertEquals("plain", Slugs.fromPostPath("plain"))
        assertEquals("", Slugs.fromPostPath(null))
        // fromWatchPath pairs the slug with the trailing episode number, or with null when the
        // path has none.
        assertEquals("my-drama" to 3, Slugs.fromWatchPath("https://site.example/watch/my-drama/3"))
        assertEquals("my-drama" to null, Slugs.fromWatchPath("/watch/my-drama"))
    }
}
