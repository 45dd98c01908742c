package tv.ixbenix.app.data.model.character

import tv.ixbenix.app.data.model.common.CharacterBadge
import w6.i_2
import w6.l_2

/**
 * When the payload omits them, flag stays null and items stays empty.
 */
@l_2(generateAdapter = true)
data class ProfileCharacters(
    @i_2(name = "flag")
    val flag: CharacterBadge? = null,
    @i_2(name = "items")
    val items: List<ShowCharacter> = emptyList()
)
