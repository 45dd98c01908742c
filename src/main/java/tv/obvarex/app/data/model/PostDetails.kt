/*
 * Holds one title's detail fields, all nullable so absent values become null; only the two status
 * texts have defaults, so code can build it without them.
 */
package tv.obvarex.app.data.model

data class PostDetails(
    val id: Long?,
    val poster: String?,
    val banner: String?,
    val name_fa: String?,
    val name_en: String?,
    val type_fa: String?,
    val overview_fa: String?,
    val year: Long?,
    val vote_mdl: Double?,
    val vote_mdl_count: Long?,
    val total_eps: Long?,
    val genres: List<Genre>?,
    val type: String?,
    val slug: String?,
    val duration: String?,
    val age_rate: String?,
    val trailer_id: Long?,
    val status_text: String? = null,
    val last_updated_text: String? = null,
)
