package tv.obvarex.app.data.repository

import kotlinx.coroutines.flow.Flow
import retrofit2.http.GET
import tv.obvarex.app.data.model.HomePageData

/**
 * Home page data comes back as a Flow that fails rather than emits null.
 */
interface HomeDataRepository {
    @GET("home")
    fun getHomePageData(): Flow<HomePageData>
}
