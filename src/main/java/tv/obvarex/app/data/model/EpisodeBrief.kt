/*
 * Episode record holding title, poster, number and slug, every field nullable.
 */
package tv.obvarex.app.data.model

data class EpisodeBrief(val title: String?, val episode_poster: String?, val episode_number: Int?, val slug: String?)
