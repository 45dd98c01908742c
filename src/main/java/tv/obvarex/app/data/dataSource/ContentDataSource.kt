/*
 * Declares the content operations the app needs. Each read returns a Flow of its response model,
 * while the two logging calls are suspend functions with no result, so callers await them instead
 * of collecting anything.
 */
package tv.obvarex.app.data.dataSource

import kotlinx.coroutines.flow.Flow
import tv.obvarex.app.data.model.ArchiveResponse
import tv.obvarex.app.data.model.PlayerLogRequest
import tv.obvarex.app.data.model.PostCard
import tv.obvarex.app.data.model.PostInfoResponse
import tv.obvarex.app.data.model.StreamResponse
import tv.obvarex.app.data.model.TrailerResponse

interface ContentDataSource {
    fun getPostInfo(slug: String): Flow<PostInfoResponse>
    fun getTrailer(trailerId: Long): Flow<TrailerResponse>
    fun search(query: String, page: Int): Flow<List<PostCard>>
    /**
     * typeId, genres and mediaType are nullable, so a caller may leave any of them unset, but page
     * is always required.
     */
    fun getArchive(typeId: Int?, genres: String?, mediaType: String?, page: Int): Flow<ArchiveResponse>
    fun getEpisode(slug: String, episode: Int): Flow<StreamResponse>
    suspend fun playerLog(body: PlayerLogRequest)
    suspend fun logStream(episodeId: Long, timestamp: Long, isDone: Boolean)
}
