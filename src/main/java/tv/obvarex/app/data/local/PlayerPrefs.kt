package tv.obvarex.app.data.local

import android.content.Context
import android.content.SharedPreferences

/**
 * Per-device playback + subtitle preferences (quality, subtitle on/off, subtitle look).
 * Subtitle values are stored as raw primitives.
 */
class PlayerPrefs(context: Context) {
    /**
     * Setters use apply(), so a new value is visible in memory at once but reaches disk
     * asynchronously.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Preferred video height in px. Defaults to 0. */
    var qualityHeight: Int
        get() = prefs.getInt(KEY_QUALITY, 0)
        set(value) = prefs.edit().putInt(KEY_QUALITY, value).apply()

    /**
     * Subtitles are on until the user turns them off.
     */
    var subtitleOn: Boolean
        get() = prefs.getBoolean(KEY_SUB_ON, true)
        set(value) = prefs.edit().putBoolean(KEY_SUB_ON, value).apply()

    /** Subtitle text color as an ARGB Long. Default opaque white. */
    var subColor: Long
        get() = prefs.getLong(KEY_SUB_COLOR, 0xFFFFFFFFL)
        set(value) = prefs.edit().putLong(KEY_SUB_COLOR, value).apply()

    /** Subtitle background color as an ARGB Long. Default opaque black. */
    var subBgColor: Long
        get() = prefs.getLong(KEY_SUB_BG, 0xFF000000L)
        set(value) = prefs.edit().putLong(KEY_SUB_BG, value).apply()

    /** Background opacity 0..1. */
    var subOpacity: Float
        get() = prefs.getFloat(KEY_SUB_OPACITY, 0.5f)
        set(value) = prefs.edit().putFloat(KEY_SUB_OPACITY, value).apply()

    /** Font size as a fraction of screen height. */
    var subSize: Float
        get() = prefs.getFloat(KEY_SUB_SIZE, 0.053f)
        set(value) = prefs.edit().putFloat(KEY_SUB_SIZE, value).apply()

    /**
     * Defaults to 0, and no range is checked here, so readers must bound it.
     */
    var subFontIndex: Int
        get() = prefs.getInt(KEY_SUB_FONT, 0)
        set(value) = prefs.edit().putInt(KEY_SUB_FONT, value).apply()

    /** Bottom offset of the subtitle block in px. */
    var subBottomPx: Int
        get() = prefs.getInt(KEY_SUB_BOTTOM, 0)
        set(value) = prefs.edit().putInt(KEY_SUB_BOTTOM, value).apply()

    /**
     * Defaults to true until the user turns it off.
     */
    var autoNext: Boolean
        get() = prefs.getBoolean(KEY_AUTO_NEXT, true)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_NEXT, value).apply()

    /**
     * These strings are the stored keys. Renaming one drops the saved value, and its getter falls
     * back to the default.
     */
    companion object {
        private const val PREFS_NAME = "ixbenix_tv_player"
        private const val KEY_QUALITY = "quality_height"
        private const val KEY_SUB_ON = "sub_on"
        private const val KEY_SUB_COLOR = "sub_color"
        private const val KEY_SUB_BG = "sub_bg"
        private const val KEY_SUB_OPACITY = "sub_opacity"
        private const val KEY_SUB_SIZE = "sub_size"
        private const val KEY_SUB_FONT = "sub_font"
        private const val KEY_SUB_BOTTOM = "sub_bottom"
        private const val KEY_AUTO_NEXT = "auto_next"
    }
}
