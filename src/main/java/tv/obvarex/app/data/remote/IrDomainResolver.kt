/*
 * Holds the IR host name and an optional pinned IP address, seeded from ServerManager and updated
 * in the background from a JSON discovery response. Readers call currentIrHost and pinnedIp, which
 * prefer the in-memory values, then the persisted ones, and for the host finally FALLBACK_HOST.
 * refresh starts a fire-and-forget coroutine that changes state only after a successful,
 * JSON-looking response with a parseable api_domain, writing both memory and ServerManager.
 * IrPinnedDns reads these values during its lookups.
 */
package tv.obvarex.app.data.remote

import android.util.Log
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import tv.obvarex.app.data.local.ServerManager

// Keeps the IR host and its optional pinned IP, refreshed from a discovery endpoint
// and persisted through ServerManager.
class IrDomainResolver(private val serverManager: ServerManager) {

    companion object {
        private const val TAG = "IrDomainResolver"
        const val DISCOVERY_URL = "https://discovery.example/"
        const val DISCOVERY_USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.5845.179 Safari/537.36"
        const val FALLBACK_HOST = "ir-fallback.example"
    }

    /**
     * Volatile so values written by the refresh coroutine on an IO thread are seen by lookups on
     * other threads; null sends readers on to ServerManager.
     */
    @Volatile private var cachedHost: String? = null
    @Volatile private var cachedIp: String? = null

    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope, so later refresh calls can
     * still launch; nothing here ever cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val client = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .build()

    /**
     * A null from ServerManager leaves the field null, so the getters keep falling through to
     * ServerManager on each call.
     */
    fun seedFromPersisted() {
        cachedHost = serverManager.getIrHost()
        cachedIp = serverManager.getIrPinnedIp()
    }

    fun currentIrHost(): String =
        cachedHost ?: serverManager.getIrHost() ?: FALLBACK_HOST

    fun pinnedIp(): String? = cachedIp ?: serverManager.getIrPinnedIp()

    /**
     * Returns at once; any exception from doRefresh, such as a timeout or malformed JSON, is
     * swallowed by runCatching and the previous host stays in place.
     */
    fun refresh() {
        scope.launch {
            runCatching { doRefresh() }
        }
    }

    private suspend fun doRefresh(): Unit = withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url(DISCOVERY_URL)
            .header("User-Agent", DISCOVERY_USER_AGENT)
            .header("Accept", "application/json")
            .build()

        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) {
                Log.w(TAG, "discovery HTTP ${resp.code}; keeping ${currentIrHost()}")
                return@use
            }
            val raw = resp.body?.string().orEmpty().trim()
            val ct = resp.header("Content-Type").orEmpty()
            // Either signal is enough, so a JSON content type over a non-JSON or empty body
            // reaches JSONObject, which throws and ends the refresh through refresh's runCatching.
            val isJson = ct.contains("json", ignoreCase = true) || raw.startsWith("{")
            if (!isJson) {
                Log.w(TAG, "discovery returned non-JSON (decoy); keeping ${currentIrHost()}")
                return@use
            }
            val obj = JSONObject(raw)
            val apiDomain = obj.optString("api_domain").trim()
            val host = apiDomain.toHttpUrlOrNull()?.host
            if (host.isNullOrBlank()) {
                Log.w(TAG, "discovery api_domain unparseable; keeping ${currentIrHost()}")
                return@use
            }
            cachedHost = host
            serverManager.setIrHost(host)

            // The pinned IP is only ever replaced, never cleared: a missing or blank dns_domain
            // keeps the previous value.
            val ip = obj.optString("dns_domain").trim().takeIf { it.isNotBlank() }
            if (ip != null) {
                cachedIp = ip
                serverManager.setIrPinnedIp(ip)
            }

            Log.i(TAG, "IR host resolved: $host (pinnedIp=${cachedIp ?: "-"})")
        }
    }
}
