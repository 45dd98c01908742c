/*
 * Passes home-page and series-feed requests straight through to HomeDataSourceImp with no caching,
 * mapping or error handling. getSeriesFeed is a suspend function, so it must be called from a
 * coroutine.
 */
package tv.obvarex.app.data.repository

import kotlinx.coroutines.flow.Flow
import tv.obvarex.app.data.dataSource.HomeDataSourceImp
import tv.obvarex.app.data.model.HomePageData
import tv.obvarex.app.data.model.SeriesFeed

class HomeDataRepositoryImp(val homeDataSourceImp: HomeDataSourceImp): HomeDataRepository {
    override fun getHomePageData(): Flow<HomePageData> = homeDataSourceImp.getHomePageData()
    suspend fun getSeriesFeed(): SeriesFeed? = homeDataSourceImp.getSeriesFeed()
}
