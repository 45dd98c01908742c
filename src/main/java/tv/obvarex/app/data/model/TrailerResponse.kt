/*
 * Holds one trailer record; all six fields are nullable and carry no defaults.
 */
package tv.obvarex.app.data.model

data class TrailerResponse(
    val id: Long?,
    val name: String?,
    val name_fa: String?,
    val link: String?,
    val cover: String?,
    val post_image: String?,
)
