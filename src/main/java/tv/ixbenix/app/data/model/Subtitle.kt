/*
 * Holds one subtitle's link and translator name, readable from JSON and passable between Android
 * components as a Parcelable.
 */
package tv.ixbenix.app.data.model

import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Subtitle(
    @Json(name = "link") val link: String = "",
    @Json(name = "translator") val translator: String = "",
) : Parcelable {
    /**
     * Takes the text after the last '/', so "subs/en.srt" gives "en.srt"; a link without '/' is
     * returned whole.
     */
    val title: String
        get() = link.substringAfterLast('/', link)
}
