/*
 * Pairs a genre id with its name, and either may be null.
 */
package tv.obvarex.app.data.model

data class Genre(
    val id: Long?,
    val name: String?
)
