/*
 * Groups four nullable values into one immutable record whose equality compares all four fields.
 */
package tv.obvarex.app.ui.screens.home

internal data class HomeCard(
    val id: Long?,
    val name: String?,
    val poster: String?,
    val slug: String?,
)
