/*
 * Separate OkHttp client for media traffic, resolving through MediaDns. It has shorter connect and
 * write timeouts than the API client and retries on connection failure.
 */
package tv.obvarex.app.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import tv.obvarex.app.data.remote.MediaDns

/**
 * HTTP client for media requests, resolving hosts through [MediaDns].
 */
class MediaHttp {
    /**
     * Built on first access, then reused for this MediaHttp instance.
     */
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dns(MediaDns())
            .retryOnConnectionFailure(true)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()
    }
}
