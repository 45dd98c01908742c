/*
 * Fetches home-page and series-feed data through ApiService, reads each raw body as a string, and
 * parses it with the shared AppJson Gson instance on the IO dispatcher. The home call fails its
 * Flow on error, while the series call turns every error into null.
 */
package tv.obvarex.app.data.dataSource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import tv.obvarex.app.data.model.HomePageData
import tv.obvarex.app.data.model.SeriesFeed
import tv.obvarex.app.network.ApiService
import tv.obvarex.app.network.AppJson

class HomeDataSourceImp(
    val apiService: ApiService
) : HomeDataSource {

    override fun getHomePageData(): Flow<HomePageData> = flow {
        val response = apiService.getHomePageData()
        if (response.isSuccessful) {
            val body = response.body()?.string() ?: throw Exception("Empty response body")
            emit(AppJson.gson.fromJson(body, HomePageData::class.java))
        } else {
            // A non-2xx status ends the Flow with an exception carrying the HTTP code, and nothing
            // is emitted, so collectors must catch it.
            throw Exception("Server returned error: ${response.code()}")
        }
    }.flowOn(Dispatchers.IO)

    /** Flat series-only feed. Fault-tolerant: returns null on any error. */
    suspend fun getSeriesFeed(): SeriesFeed? = withContext(Dispatchers.IO) {
        runCatching {
            val response = apiService.getSeriesFeed()
            if (response.isSuccessful) {
                // For a null body, Gson's fromJson with a null string returns null.
                AppJson.gson.fromJson(response.body()?.string(), SeriesFeed::class.java)
            } else null
        }.getOrNull()
    }
}
