package tv.obvarex.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import apistandin.ApiStandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.obvarex.app.data.local.SearchHistory

/** Search and archive: finding, paging, opening titles and coming back to them. */
class BrowseScreensTest : AppTest() {
    private fun focused(label: String) = SemanticsMatcher.expectValue(SemanticsProperties.Focused, true) and
        (hasText(label) or hasContentDescription(label))

    @Test
    fun searchFindsPagesAndRemembersTerms() {
        launch()
        click("جستجو")
        type("Moon")
        waitForText("رود ماه")
        click("رود ماه")
        waitForText("Moon River")
        assertTrue("Moon" in koin<SearchHistory>().all())
        activity { onBackPressedDispatcher.onBackPressed() }
        // One character is too short: the recent terms show instead of results.
        type("M")
        waitForText("جستجوهای اخیر")
        waitForText("Moon")
        // "archive" matches 30 titles: the first page holds 24, the end of the grid asks for the next.
        type("archive")
        waitForText("درام آرشیو 1")
        waitForText("درام آرشیو 30")
        assertTrue(ApiStandIn.requests.any { "query=archive&page=2" in it })
    }

    @Test
    fun archiveFiltersByTypePagesAndRestoresFocus() {
        launch()
        click("بیشتر")
        waitForText("۳۲ عنوان")
        click("چین")
        waitForText("قصر یشم")
        waitForText("۱ عنوان")
        click("کره جنوبی")
        waitForText("درام آرشیو 30")
        assertTrue(ApiStandIn.requests.any { "type_id=1&page=2" in it })
        click("درام آرشیو 30")
        waitForText("Archive Drama 30")
        activity { onBackPressedDispatcher.onBackPressed() }
        waitFor(focused("درام آرشیو 30"))
    }
}
