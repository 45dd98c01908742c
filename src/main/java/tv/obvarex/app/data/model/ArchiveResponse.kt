/*
 * Holds a list of post cards and a total post count, each nullable.
 */
package tv.obvarex.app.data.model

data class ArchiveResponse(
    val posts: List<PostCard>?,
    val total_posts: Long?,
)
