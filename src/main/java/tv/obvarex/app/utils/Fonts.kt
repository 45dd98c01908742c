package tv.obvarex.app.utils

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import tv.obvarex.app.R

/** The app's one typeface (res/font/custom_font.ttf), used by every text of the screens. */
val customFont = FontFamily(Font(R.font.custom_font))
