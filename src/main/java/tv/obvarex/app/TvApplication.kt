/*
 * Builds the dependency graph with Koin when the process starts. `appModule` declares the stores,
 * network clients, data sources and repositories as process-wide singletons, and each screen's
 * view model as view-model scoped. `onCreate` starts Koin with the Android context and that
 * module. Definitions built through a constructor reference get their constructor parameters
 * resolved from the same graph when first requested.
 */
package tv.obvarex.app

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module
import tv.obvarex.app.data.dataSource.ContentDataSourceImp
import tv.obvarex.app.data.dataSource.HomeDataSourceImp
import tv.obvarex.app.data.local.PlayerPrefs
import tv.obvarex.app.data.local.SearchHistory
import tv.obvarex.app.data.local.ServerManager
import tv.obvarex.app.data.local.SessionManager
import tv.obvarex.app.data.remote.IrDomainResolver
import tv.obvarex.app.data.repository.AuthRepositoryImp
import tv.obvarex.app.data.repository.ContentRepositoryImp
import tv.obvarex.app.data.repository.HomeDataRepositoryImp
import tv.obvarex.app.network.ApiProvider
import tv.obvarex.app.network.MediaHttp
import tv.obvarex.app.view.ArchiveViewModel
import tv.obvarex.app.view.AuthViewModel
import tv.obvarex.app.view.DetailViewModel
import tv.obvarex.app.view.HomeViewModel
import tv.obvarex.app.view.PlayerViewModel
import tv.obvarex.app.view.ProfileViewModel
import tv.obvarex.app.view.SearchViewModel
import tv.obvarex.app.view.TrailerViewModel

/** Everything the screens inject; one instance of each store, client and repository per process. */
val appModule = module {
    // Definitions are resolved lazily at lookup time, so their order in this block does not have
    // to follow their dependencies.
    singleOf(::ServerManager)
    singleOf(::SessionManager)
    singleOf(::PlayerPrefs)
    singleOf(::SearchHistory)
    singleOf(::IrDomainResolver)
    singleOf(::ApiProvider)
    // Registers whatever `ApiProvider.create()` returns under its own type. It is built once, on
    // first request, and shared by everything that asks for that type.
    single { get<ApiProvider>().create() }
    singleOf(::MediaHttp)
    singleOf(::HomeDataSourceImp)
    singleOf(::ContentDataSourceImp)
    singleOf(::HomeDataRepositoryImp)
    singleOf(::ContentRepositoryImp)
    singleOf(::AuthRepositoryImp)
    // Unlike the singles above, each view model lives as long as the ViewModelStoreOwner that
    // requested it through `koinViewModel`.
    viewModelOf(::HomeViewModel)
    viewModelOf(::AuthViewModel)
    viewModelOf(::DetailViewModel)
    viewModelOf(::PlayerViewModel)
    viewModelOf(::TrailerViewModel)
    viewModelOf(::SearchViewModel)
    viewModelOf(::ArchiveViewModel)
    viewModelOf(::ProfileViewModel)
}

/**
 * As the process's Application, its `onCreate` runs before any activity exists, so the graph is
 * ready before any screen injects from it.
 */
class TvApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            // Gives definitions that take a Context the Application itself; Koin allows
            // `startKoin` only once per process.
            androidContext(this@TvApplication)
            modules(appModule)
        }
    }
}
