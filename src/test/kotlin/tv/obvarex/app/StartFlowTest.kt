/*
 * UI tests of start-up. Launching with a null region acts as a first run, which must pass through
 * server selection, while a stored region goes straight to home. Reaching home is detected by the
 * latest-series row title. The Iran choice is confirmed in a dialog, where cancelling stores
 * nothing.
 */
package tv.obvarex.app

import apistandin.ApiStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.obvarex.app.data.local.ServerManager
import tv.obvarex.app.data.model.Region

/** Start-up, server selection and the navigation between them and home. */
class StartFlowTest : AppTest() {
    @Test
    fun firstRunGoesFromSplashThroughServerSelectionToHome() {
        launch(region = null)
        waitForText("سرور مورد نظر خود را انتخاب کنید")
        click("خارج از ایران")
        waitForText("اتصال به خارج از ایران")
        click("تأیید")
        waitForText("تازه‌ترین سریال‌ها")
        assertEquals(Region.EU, koin<ServerManager>().getRegion())
    }

    @Test
    fun storedRegionGoesStraightToHome() {
        launch(Region.EU)
        waitForText("تازه‌ترین سریال‌ها")
        // shows() does not wait, so this check is only meaningful after home has appeared above.
        assertFalse(shows("سرور مورد نظر خود را انتخاب کنید"))
    }

    @Test
    fun cancelKeepsTheChoiceOpenAndIranStartsDiscovery() {
        launch(region = null)
        click("ایران")
        click("انصراف")
        assertFalse(shows("اتصال به ایران"))
        // Cancelling closes the Iran confirmation and leaves the region unset, so the choice can
        // be made again.
        assertNull(koin<ServerManager>().getRegion())
        click("ایران")
        click("تأیید")
        waitForText("تازه‌ترین سریال‌ها")
        val servers = koin<ServerManager>()
        assertEquals(Region.IR, servers.getRegion())
        // The discovery document named the IR API host and its pinned address.
        waitUntil(10_000) { servers.getIrHost() == "ir.api-host.example" }
        assertEquals("127.0.0.1", servers.getIrPinnedIp())
        assertTrue(ApiStandIn.requests.any { it.startsWith("discovery.example ") })
    }
}
