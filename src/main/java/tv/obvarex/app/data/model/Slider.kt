/*
 * Describes one slider entry as a kotlinx-serializable data class, whose snake_case property names
 * serve directly as the serialized keys.
 */
package tv.obvarex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Slider(
    val background: String?,
    val duration: Long?,
    val genres: List<String>,
    val id: Long?,
    val is_exclusive_sub: Boolean?,
    val name: String?,
    val popularity: Long?,
    val poster: String?,
    val slug: String?,
    val status: String?,
    val story: String?,
    val total_episodes: Long?,
    val trailer_id: Long?,
    val type_name: String?,
    val vote: Double?,
    val vote_count: Long?,
)
