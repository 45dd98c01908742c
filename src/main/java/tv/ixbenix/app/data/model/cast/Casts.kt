package tv.ixbenix.app.data.model.cast

import w6.i_2
import w6.l_2

/**
 * Every field has a default, so a payload missing either key still builds an empty Casts.
 */
@l_2(generateAdapter = true)
data class Casts(
    @i_2(name = "background")
    val background: String = "",
    @i_2(name = "tabs")
    val tabs: List<CastsTab> = emptyList(),
)
