/*
 * Fetches content data from the ApiService and turns each successful reply into a typed model. The
 * read methods return cold flows: when collected, each makes one request on the IO dispatcher,
 * checks the HTTP status, reads the raw body as text and parses it with the shared Gson instance.
 * Each then emits one value or throws. Errors from a bad status, a missing body or parsing reach
 * the collector as exceptions, while the two logging calls discard any failure instead.
 */
package tv.obvarex.app.data.dataSource

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.obvarex.app.data.model.ArchiveResponse
import tv.obvarex.app.data.model.PlayerLogRequest
import tv.obvarex.app.data.model.PostCard
import tv.obvarex.app.data.model.PostInfoResponse
import tv.obvarex.app.data.model.StreamResponse
import tv.obvarex.app.data.model.TrailerResponse
import tv.obvarex.app.network.ApiService
import tv.obvarex.app.network.AppJson

class ContentDataSourceImp(private val apiService: ApiService) : ContentDataSource {

    /**
     * The shared Gson from AppJson parses every response body here, so its configuration governs
     * how all these models are deserialized.
     */
    private val gson: Gson = AppJson.gson

    /**
     * Nothing is requested until the flow is collected, and each new collection sends the request
     * again.
     */
    override fun getPostInfo(slug: String): Flow<PostInfoResponse> = flow {
        val response = apiService.getPostInfo(slug)
        if (response.isSuccessful) {
            // Reading the body as a string consumes it, and a null body, possible even on success,
            // fails the flow with an exception.
            val jsonText = response.body()?.string() ?: throw Exception("Empty response body")
            val data = gson.fromJson(jsonText, PostInfoResponse::class.java)
            emit(data)
        } else {
            // A non-2xx reply such as 404 fails the flow with the message "Server returned error:
            // 404".
            throw Exception("Server returned error: ${response.code()}")
        }
    }.flowOn(Dispatchers.IO)

    override fun getEpisode(slug: String, episode: Int): Flow<StreamResponse> = flow {
        val response = apiService.getEpisode(slug, episode)
        if (response.isSuccessful) {
            val jsonText = response.body()?.string() ?: throw Exception("Empty response body")
            val data = gson.fromJson(jsonText, StreamResponse::class.java)
            emit(data)
        } else {
            throw Exception("Server returned error: ${response.code()}")
        }
    }.flowOn(Dispatchers.IO)

    override fun getTrailer(trailerId: Long): Flow<TrailerResponse> = flow {
        val response = apiService.getTrailer(trailerId)
        if (response.isSuccessful) {
            val jsonText = response.body()?.string() ?: throw Exception("Empty response body")
            emit(gson.fromJson(jsonText, TrailerResponse::class.java))
        } else {
            throw Exception("Server returned error: ${response.code()}")
        }
    }.flowOn(Dispatchers.IO)

    // Failures are ignored
    override suspend fun logStream(episodeId: Long, timestamp: Long, isDone: Boolean) {
        runCatching {
            apiService.logStream(episodeId, timestamp, isDone)
        }
    }

    // Failures are ignored
    override suspend fun playerLog(body: PlayerLogRequest) {
        runCatching {
            apiService.playerLog(body)
        }
    }

    // Search API call
    override fun search(query: String, page: Int): Flow<List<PostCard>> = flow {
        val response = apiService.search(query, page)
        if (response.isSuccessful) {
            val jsonText = response.body()?.string() ?: throw Exception("Empty response body")
            // The body must be a top-level JSON array of cards rather than an object wrapping one.
            val results = gson.fromJson(jsonText, Array<PostCard>::class.java)
            // Gson returns null for a body of "null" or empty text, which becomes an empty list
            // rather than an error.
            emit(results?.toList() ?: emptyList())
        } else {
            throw Exception("Server returned error: ${response.code()}")
        }
    }.flowOn(Dispatchers.IO)

    // Archive API call
    override fun getArchive(typeId: Int?, genres: String?, mediaType: String?, page: Int): Flow<ArchiveResponse> = flow {
        // The nullable filters are passed to ApiService unchanged, and only page is always given.
        val response = apiService.getArchive(typeId, genres, mediaType, page)
        if (response.isSuccessful) {
            val jsonText = response.body()?.string() ?: throw Exception("Empty response body")
            val data = gson.fromJson(jsonText, ArchiveResponse::class.java)
            emit(data)
        } else {
            throw Exception("Server returned error: ${response.code()}")
        }
    }.flowOn(Dispatchers.IO)
}
