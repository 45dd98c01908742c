package tv.obvarex.app.utils

object ConvertNumbers {
    /** Replaces the Latin digits 0-9 with Persian ones (۰-۹); every other character stays. */
    fun convertToPersianDigits(text: String): String =
        text.map { if (it in '0'..'9') '۰' + (it - '0') else it }.joinToString("")
}
