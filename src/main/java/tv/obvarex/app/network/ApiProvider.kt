/*
 * Builds the Retrofit ApiService. Each request is sent to the host of the region ServerManager
 * currently reports and carries the session bearer token when one exists. Interceptors run in the
 * order they are added (host swap, then auth, then logging), so the BASIC log shows the rewritten
 * URL. Name lookup goes through IrPinnedDns, which is built on the same IrDomainResolver that
 * supplies the IR host.
 */
package tv.obvarex.app.network

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.obvarex.app.data.local.ServerManager
import tv.obvarex.app.data.local.SessionManager
import tv.obvarex.app.data.model.Region
import tv.obvarex.app.data.remote.IrDomainResolver
import tv.obvarex.app.data.remote.IrPinnedDns

class ApiProvider(
    private val serverManager: ServerManager,
    private val sessionManager: SessionManager,
    private val irDomainResolver: IrDomainResolver,
) {

    private companion object {
        // Base URL for Retrofit; the host is replaced per request by hostSwapInterceptor.
        const val PLACEHOLDER_BASE_URL = "https://api.streaming.example/tv/"
    }

    private val gson = GsonBuilder()
        .setLenient()
        .create()

    /**
     * Host-swap interceptor: points every API call at the active region's host.
     */
    private val hostSwapInterceptor = Interceptor { chain ->
        val region = serverManager.currentRegion()
        // The region is read on every request, so switching regions affects the next call without
        // rebuilding the client. For IR, the host is asked from the resolver each time.
        val newHost = when (region) {
            Region.EU -> Region.EU.host
            Region.IR -> irDomainResolver.currentIrHost()
        }
        val request = chain.request()
        // Only scheme and host are replaced, and the path is kept. For example, the "home"
        // endpoint resolves to /tv/home under the placeholder base URL and keeps /tv/home on the
        // new host.
        val newUrl = request.url.newBuilder()
            .scheme("https")
            .host(newHost)
            .build()
        chain.proceed(request.newBuilder().url(newUrl).build())
    }

    /** Adds the bearer token from [SessionManager] when present. */
    private val authInterceptor = Interceptor { chain ->
        val token = sessionManager.getToken()
        // Without a token the request goes out unchanged, so calls made before sign-in, such as
        // login, still proceed.
        val request = if (token != null) {
            chain.request().newBuilder()
                .addHeader("Authorization", "Bearer $token")
                .build()
        } else {
            chain.request()
        }
        chain.proceed(request)
    }

    private val logging = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .dns(IrPinnedDns(irDomainResolver))
        .addInterceptor(hostSwapInterceptor)
        .addInterceptor(authInterceptor)
        .addInterceptor(logging)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    fun create(): ApiService = Retrofit.Builder()
        .baseUrl(PLACEHOLDER_BASE_URL)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(okHttpClient)
        .build()
        .create(ApiService::class.java)
}
