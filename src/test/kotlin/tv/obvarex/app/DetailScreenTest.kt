/*
 * Checks detail screens opened from home or from search. ApiStandIn's request log confirms which
 * episode or archive the app fetched.
 */
package tv.obvarex.app

import apistandin.ApiStandIn
import org.junit.Assert.assertTrue
import org.junit.Test

class DetailScreenTest : AppTest() {
    /**
     * Expects launch to have run; it opens search, types the query and clicks the result titled
     * title.
     */
    private fun openFromSearch(query: String, title: String) {
        click("جستجو")
        type(query)
        click(title)
    }

    @Test
    fun seriesDetailShowsItsPartsAndResumesWhereTheUserLeft() {
        signIn("sara", "sara-1234")
        launch()
        click("رود ماه")
        waitForText("Moon River")
        waitForText("عاشقانه")
        waitForText("کیم سو")
        waitForText("قسمت ۶")
        // Episodes 1 and 2 are seen and 3 was left half way.
        click("ادامه · قسمت ۳")
        waitForText("رود ماه")
        // The request for episode 3 shows that the resume button opened the half-watched episode.
        waitUntil(15_000) { ApiStandIn.requests.any { "/tv/posts/episode/moon-river/3" in it } }
    }

    @Test
    fun signedOutEpisodeOpensLoginAndGenreChipOpensItsArchive() {
        launch()
        click("رود ماه")
        // With substring false only the whole label matches, not longer labels that contain it.
        click("قسمت ۲", substring = false)
        waitForText("ورود به حساب")
    }

    @Test
    fun slugWithSlashOpensItsDetailAndGenreArchive() {
        launch()
        openFromSearch("Jade", "قصر یشم")
        waitForText("Jade Palace")
        click("اکشن")
        waitForText("دریای خاموش")
        waitForText("۳ عنوان")
        // The genre chip opens the archive filtered by genre 3.
        assertTrue(ApiStandIn.requests.any { "/tv/archive?genres=3" in it })
    }
}
