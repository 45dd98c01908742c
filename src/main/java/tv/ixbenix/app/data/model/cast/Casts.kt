/*
 * JSON model read by a generated Moshi adapter; absent background or tabs keys fall back to empty
 * values.
 */
package tv.ixbenix.app.data.model.cast

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Casts(
    @Json(name = "background")
    val background: String = "",
    @Json(name = "tabs")
    val tabs: List<CastsTab> = emptyList(),
)
