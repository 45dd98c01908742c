package tv.obvarex.app.data.repository

import kotlinx.coroutines.flow.Flow
import tv.obvarex.app.data.model.ArchiveResponse
import tv.obvarex.app.data.model.PlayerLogRequest
import tv.obvarex.app.data.model.PostCard
import tv.obvarex.app.data.model.PostInfoResponse
import tv.obvarex.app.data.model.StreamResponse
import tv.obvarex.app.data.model.TrailerResponse

/**
 * Reads come back as Flows that fail rather than emit null. The two logging calls are suspend
 * functions that return nothing.
 */
interface ContentRepository {
    fun getPostInfo(slug: String): Flow<PostInfoResponse>
    fun getEpisode(slug: String, episode: Int): Flow<StreamResponse>
    fun getTrailer(trailerId: Long): Flow<TrailerResponse>
    suspend fun logStream(episodeId: Long, timestamp: Long, isDone: Boolean)
    suspend fun playerLog(body: PlayerLogRequest)
    fun search(query: String, page: Int): Flow<List<PostCard>>
    fun getArchive(typeId: Int?, genres: String?, mediaType: String?, page: Int): Flow<ArchiveResponse>
}
