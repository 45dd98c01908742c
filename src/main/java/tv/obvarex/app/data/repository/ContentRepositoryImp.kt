/*
 * Implements ContentRepository by passing every call straight to ContentDataSourceImp with the
 * same arguments. It adds no caching, mapping or error handling, so the Flows and their failures
 * are exactly those of the data source.
 */
package tv.obvarex.app.data.repository

import kotlinx.coroutines.flow.Flow
import tv.obvarex.app.data.dataSource.ContentDataSourceImp
import tv.obvarex.app.data.model.ArchiveResponse
import tv.obvarex.app.data.model.PlayerLogRequest
import tv.obvarex.app.data.model.PostCard
import tv.obvarex.app.data.model.PostInfoResponse
import tv.obvarex.app.data.model.StreamResponse
import tv.obvarex.app.data.model.TrailerResponse

class ContentRepositoryImp(
    private val contentDataSourceImp: ContentDataSourceImp
) : ContentRepository {

    override fun getPostInfo(slug: String): Flow<PostInfoResponse> =
        contentDataSourceImp.getPostInfo(slug)

    override fun getEpisode(slug: String, episode: Int): Flow<StreamResponse> =
        contentDataSourceImp.getEpisode(slug, episode)

    override fun getTrailer(trailerId: Long): Flow<TrailerResponse> =
        contentDataSourceImp.getTrailer(trailerId)

    /**
     * The expression body returns whatever the data source's logStream returns, so this override
     * compiles only while that return type is Unit.
     */
    override suspend fun logStream(episodeId: Long, timestamp: Long, isDone: Boolean) =
        contentDataSourceImp.logStream(episodeId, timestamp, isDone)

    override suspend fun playerLog(body: PlayerLogRequest) =
        contentDataSourceImp.playerLog(body)

    override fun search(query: String, page: Int): Flow<List<PostCard>> =
        contentDataSourceImp.search(query, page)

    /**
     * Null filters pass through unchanged, and the data source decides how a null typeId, genres
     * or mediaType is treated.
     */
    override fun getArchive(typeId: Int?, genres: String?, mediaType: String?, page: Int): Flow<ArchiveResponse> =
        contentDataSourceImp.getArchive(typeId, genres, mediaType, page)
}
