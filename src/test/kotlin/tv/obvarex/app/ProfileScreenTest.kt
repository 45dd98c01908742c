/*
 * UI tests of the profile screen. Each one signs in to a test account, launches the app and opens
 * the profile by clicking the account's display name, then checks what the screen shows or what
 * its controls change. Stored settings and the session are read from PlayerPrefs and
 * SessionManager through Koin right after each click.
 */
package tv.obvarex.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import tv.obvarex.app.data.local.PlayerPrefs
import tv.obvarex.app.data.local.SessionManager

class ProfileScreenTest : AppTest() {
    @Test
    fun profileShowsTheAccountAndStoresPlaybackSettings() {
        signIn("sara", "sara-1234")
        launch()
        click("سارا")
        waitForText("@sara")
        // Five days left, in Persian digits, with the renewal warning.
        waitForText("۵")
        waitForText("اشتراک شما رو به پایان است", substring = true)
        val prefs = koin<PlayerPrefs>()
        // The label holds a zero-width non-joiner (U+200C) between its words, and it must match
        // the on-screen text exactly.
        click("کیفیت پیش\u200cفرض")
        waitForText("۱۰۸۰p")
        // Choosing the quality stores 1080 in PlayerPrefs at once, with no separate save step.
        assertEquals(1080, prefs.qualityHeight)
        click("پخش خودکار قسمت بعد")
        // Each toggle click flips the stored flag, here from on to off.
        assertFalse(prefs.autoNext)
        click("زیرنویس")
        assertFalse(prefs.subtitleOn)
    }

    @Test
    fun changeServerLeadsToServerSelection() {
        signIn("reza", "reza-1234")
        launch()
        click("رضا")
        // This account has no subscription, and the profile says so.
        waitForText("بدون اشتراک")
        click("سرور")
        click("انتخاب سرور")
        waitForText("سرور مورد نظر خود را انتخاب کنید")
    }

    @Test
    fun confirmedLogoutSignsOut() {
        signIn("reza", "reza-1234")
        launch()
        click("رضا")
        click("خروج از حساب")
        click("خروج")
        waitForText("ورود")
        assertFalse(koin<SessionManager>().isLoggedIn())
    }
}
