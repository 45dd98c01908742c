/*
 * JSON model for a list of ShowCharacter items with an optional CharacterBadge flag; missing keys
 * yield a null flag and an empty list.
 */
package tv.ixbenix.app.data.model.character

import tv.ixbenix.app.data.model.common.CharacterBadge
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileCharacters(
    @Json(name = "flag")
    val flag: CharacterBadge? = null,
    @Json(name = "items")
    val items: List<ShowCharacter> = emptyList()
)
