/*
 * Groups one log record with episode, link, host, playback position and device details; stage,
 * error and transport must be non-null.
 */
package tv.obvarex.app.data.model

data class PlayerLogRequest(
    val episode_id: Long?, val link_id: Long?, val quality: String?,
    val host: String?, val stage: String, val error: String, val detail: String?,
    val http_code: Int?, val transport: String, val position_sec: Long?,
    val device: String?, val os: String?, val app_version: String?
)
