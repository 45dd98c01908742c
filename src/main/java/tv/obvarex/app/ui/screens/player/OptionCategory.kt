/*
 * Lists the player's option categories, each carrying a fixed display title that callers show
 * as-is.
 */
package tv.obvarex.app.ui.screens.player

internal enum class OptionCategory(val title: String) {
    EPISODES("قسمت\u200cها"),
    QUALITY("کیفیت"),
    SPEED("سرعت پخش"),
    AUTO_NEXT("پخش خودکار قسمت بعد"),
    SUBTITLE("زیرنویس"),
    SUB_FONT("فونت زیرنویس"),
    SUB_COLOR("رنگ متن زیرنویس"),
    SUB_BG("رنگ پس\u200cزمینه"),
    SUB_OPACITY("شفافیت پس\u200cزمینه"),
    SUB_SIZE("اندازه زیرنویس"),
    SUB_BOTTOM("فاصله از پایین"),
}
