/*
 * Covers the login screen's three ways in: a QR code approved from another device, username and
 * password, and a code. Each test opens login from home. It ends when the signed-in user's name
 * shows on home or when a new barcode is issued.
 */
package tv.obvarex.app

import androidx.compose.ui.test.hasContentDescription
import apistandin.ApiStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import tv.obvarex.app.data.local.SessionManager

class LoginScreenTest : AppTest() {
    private fun openLogin() {
        launch()
        click("ورود")
        waitForText("ورود به حساب")
    }

    @Test
    fun qrCodeSignsInOnceThePhoneApprovesIt() {
        openLogin()
        waitFor(hasContentDescription("QR"))
        // Moves the clock past 3 s while the code is still unapproved, so no token is stored.
        passTime(3_100)
        assertNull(koin<SessionManager>().getToken())
        ApiStandIn.approveBarcode(ApiStandIn.lastBarcode!!, "sara")
        // Another 3.1 s after approval lets the app pick up the session and return home.
        passTime(3_100)
        // Back on home, signed in: the profile's name replaces the sign-in button.
        waitForText("سارا")
    }

    @Test
    fun expiredQrCodeIsRegenerated() {
        ApiStandIn.barcodeSeconds = 3
        openLogin()
        waitFor(hasContentDescription("QR"))
        val first = ApiStandIn.lastBarcode
        passTime(3_100)
        // Each look moves the clock another 100 ms until a new barcode is issued.
        waitUntil(10_000) { passTime(100); ApiStandIn.lastBarcode != first }
        assertNotEquals(first, ApiStandIn.lastBarcode)
    }

    @Test
    fun passwordTabChecksEmptyFieldsAndShowsTheServersMessage() {
        openLogin()
        click("نام کاربری و رمز")
        click("ورود")
        waitForText("نام کاربری و رمز عبور را وارد کنید")
        type("sara")
        // Field 1 is the password; field 0 keeps "sara" when the password is replaced below.
        type("wrong", field = 1)
        click("ورود")
        waitForText("نام کاربری یا رمز عبور اشتباه است")
        type("sara-1234", field = 1)
        click("ورود")
        waitForText("سارا")
        assertEquals(true, koin<SessionManager>().isLoggedIn())
    }

    @Test
    fun telegramTabChecksTheCode() {
        openLogin()
        click("کد تلگرام")
        click("ورود")
        waitForText("کد را وارد کنید")
        type("999999")
        click("ورود")
        waitForText("کد تلگرام معتبر نیست یا منقضی شده است")
        // After the rejected code, this one signs in, and the name shown on home confirms which
        // user it belongs to.
        type("333444")
        click("ورود")
        waitForText("رضا")
    }
}
