/*
 * Opens the app on home and checks that each section's heading and posters appear. A second test
 * checks that a load failure shows its reason and that retrying recovers.
 */
package tv.obvarex.app

import apistandin.ApiStandIn
import org.junit.Test
import tv.obvarex.app.data.local.ServerManager
import tv.obvarex.app.data.model.Region

class HomeScreenTest : AppTest() {
    @Test
    fun homeShowsEachSectionAndOpensDetail() {
        signIn("sara", "sara-1234")
        launch()
        waitForText("رود ماه", substring = false)
        waitForText("ادامه تماشا")
        waitForText("کره جنوبی")
        waitForText("عاشقانه")
        waitForText("تمام\u200cشده")
        click("درام آرشیو 1")
        waitForText("عنوانی از آرشیو.")
    }

    @Test
    fun loadingFailureShowsTheReasonAndRetries() {
        // The IR host is one DNS can't find and no address is pinned yet; discovery is down.
        ApiStandIn.discoveryOverride = Triple(503, "application/json", "{}")
        koin<ServerManager>().setIrHost("ir-hidden.example")
        launch(Region.IR)
        waitForText("نشانی سرور پیدا نشد (DNS)")
        // Setting the pinned address after the failure gives the retry a server it can reach.
        koin<ServerManager>().setIrPinnedIp("127.0.0.1")
        click("تلاش دوباره")
        waitForText("تازه‌ترین سریال‌ها")
    }
}
