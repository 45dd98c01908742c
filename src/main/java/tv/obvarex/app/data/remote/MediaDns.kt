/*
 * Resolves names for OkHttp through up to three sources in turn, each filtered by isSinkhole,
 * returning the first non-empty answer and caching it per host name for five minutes. Failures at
 * any step are swallowed and the next source is tried; only when all three give nothing does
 * lookup throw, preferring the system resolver's exception. The DoH client is built lazily, on the
 * first lookup that gets that far.
 */
package tv.obvarex.app.data.remote

import android.util.Log
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * Hostname → IP resolver that tries, in order:
 *
 *   1. system DNS;
 *   2. a domestic resolver (217.218.127.127) through PlainDnsClient;
 *   3. DNS-over-HTTPS via 1.1.1.1.
 *
 * Addresses in 10.10.34.0/24 are treated as sinkhole answers and rejected at every step.
 * Results are cached for 5 minutes.
 */
class MediaDns : Dns {

    private val plain = PlainDnsClient()
    /**
     * Bootstrap addresses let the DoH client reach its own endpoint without a DNS lookup;
     * includeIPv6(false) limits its answers to IPv4.
     */
    private val doh: DnsOverHttps by lazy {
        DnsOverHttps.Builder()
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build(),
            )
            .url("https://1.1.1.1/dns-query".toHttpUrl())
            .bootstrapDnsHosts(
                InetAddress.getByName("1.1.1.1"),
                InetAddress.getByName("1.0.0.1"),
            )
            .includeIPv6(false)
            .build()
    }

    /**
     * Maps host name to addresses plus an absolute expiry in epoch milliseconds; entries are
     * overwritten but never removed, and failed lookups are not cached.
     */
    private val cache = ConcurrentHashMap<String, Pair<List<InetAddress>, Long>>()

    override fun lookup(hostname: String): List<InetAddress> {
        // An expired entry is ignored rather than deleted; concurrent misses for one host may each
        // resolve, and the last write wins.
        cache[hostname]?.let { (addrs, exp) ->
            if (exp > System.currentTimeMillis()) return addrs
        }

        // 1. system DNS
        val sys = runCatching { Dns.SYSTEM.lookup(hostname) }
        // ifEmpty { null } turns an all-sinkhole answer into null so it falls through exactly like
        // a thrown lookup.
        val systemAddrs = sys.getOrNull()?.filterNot(::isSinkhole)?.ifEmpty { null }
        if (systemAddrs != null) return remember(hostname, systemAddrs)
        // Logged only when system DNS answered but every address was filtered out; a thrown system
        // lookup falls through silently.
        if (sys.isSuccess) Log.w(TAG, "system DNS for $hostname answered only sinkhole/empty; falling back")

        // 2. domestic resolver
        runCatching { plain.lookup(hostname, IRAN_DNS) }.getOrNull()
            ?.filterNot(::isSinkhole)?.ifEmpty { null }
            ?.let {
                Log.w(TAG, "resolved $hostname via $IRAN_DNS → ${it.first()}")
                return remember(hostname, it)
            }

        // 3. DNS-over-HTTPS
        runCatching { doh.lookup(hostname) }.getOrNull()
            ?.filterNot(::isSinkhole)?.ifEmpty { null }
            ?.let {
                Log.w(TAG, "resolved $hostname via DoH → ${it.first()}")
                return remember(hostname, it)
            }

        // If system DNS returned addresses that were all filtered rather than throwing,
        // exceptionOrNull is null and the generic message is used.
        throw sys.exceptionOrNull() as? UnknownHostException
            ?: UnknownHostException("DNS lookup failed for $hostname (system + domestic + DoH)")
    }

    private fun remember(host: String, addrs: List<InetAddress>) = addrs.also {
        cache[host] = it to (System.currentTimeMillis() + CACHE_TTL_MS)
    }

    companion object {
        private const val TAG = "MediaDns"
        /**
         * 5 * 60 * 1000 = 300000 ms.
         */
        private const val CACHE_TTL_MS = 5 * 60 * 1000L
        const val IRAN_DNS = "217.218.127.127"

        /** True for IPv4 addresses in 10.10.34.0/24, which are treated as sinkhole answers. */
        fun isSinkhole(addr: InetAddress): Boolean {
            val b = addr.address
            return b.size == 4 && b[0] == 10.toByte() && b[1] == 10.toByte() && b[2] == 34.toByte()
        }
    }
}
