/*
 * Enumerates the login tab choices, each holding the Persian label it displays.
 */
package tv.obvarex.app.ui.screens.auth

enum class LoginTab(val label: String) {
    QR("اسکن با موبایل"),
    CREDENTIALS("نام کاربری و رمز"),
    TELEGRAM("کد تلگرام");
}
