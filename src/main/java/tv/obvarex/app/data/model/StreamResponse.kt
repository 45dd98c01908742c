/*
 * Holds one playback payload as an immutable data class; every field, including the three nested
 * lists and the StreamLog, may be null and needs checking.
 */
package tv.obvarex.app.data.model

data class StreamResponse(
    val name_fa: String?,
    val slug: String?,
    val banner: String?,
    val episode_number: Int?,
    val episode_id: Long?,
    val is_movie: Boolean?,
    val stream_log: StreamLog?,
    val hls_link: String?,
    val links: List<VideoLink>?,
    val subtitles: List<Subtitle>?,
    val preview_url: String?,
    val all_episodes: List<EpisodeBrief>?,
)
