/*
 * Declares a single home-page read, delivered as a Flow of HomePageData.
 */
package tv.obvarex.app.data.dataSource

import kotlinx.coroutines.flow.Flow
import retrofit2.http.GET
import tv.obvarex.app.data.model.HomePageData

interface HomeDataSource {
    @GET("home")
    fun getHomePageData(): Flow<HomePageData>
}
