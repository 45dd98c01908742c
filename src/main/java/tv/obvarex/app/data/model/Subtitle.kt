/*
 * Describes one subtitle entry; all five fields are nullable and have no defaults.
 */
package tv.obvarex.app.data.model

data class Subtitle(
    val id: Long?,
    val language: String?,
    val link: String?,
    val translator_name_fa: String?,
    val translator_name_en: String?,
)
