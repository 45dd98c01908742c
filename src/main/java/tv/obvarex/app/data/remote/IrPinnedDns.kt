/*
 * Resolves names for OkHttp through system DNS with addresses flagged by MediaDns.isSinkhole
 * removed, and only for the host IrDomainResolver currently reports does it fall back to the
 * resolver's pinned IP. Any other host, or the IR host with no pinned IP, fails with the system
 * lookup's UnknownHostException when there was one, else a new one.
 */
package tv.obvarex.app.data.remote

import android.util.Log
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

/**
 * Uses system DNS (without sinkhole answers); for the current IR host it falls back
 * to the resolver's pinned IP when system DNS yields nothing usable.
 */
class IrPinnedDns(private val resolver: IrDomainResolver) : Dns {

    override fun lookup(hostname: String): List<InetAddress> {
        val sys = runCatching { Dns.SYSTEM.lookup(hostname) }
        val systemAddrs = sys.getOrNull()?.filterNot { MediaDns.isSinkhole(it) }.orEmpty()
        // An answer made up only of sinkhole addresses becomes empty here and is handled like a
        // failed lookup.
        if (systemAddrs.isNotEmpty()) return systemAddrs
        // Compared against the resolver's value on every call, so a refresh that changes the host
        // changes which name gets the fallback.
        if (!hostname.equals(resolver.currentIrHost(), ignoreCase = true)) {
            throw sys.exceptionOrNull() as? UnknownHostException
                ?: UnknownHostException("DNS lookup failed for $hostname")
        }
        val pinned = resolver.pinnedIp()
        if (pinned.isNullOrBlank()) {
            throw sys.exceptionOrNull() as? UnknownHostException
                ?: UnknownHostException("DNS lookup failed for $hostname (no pinned IP)")
        }
        return runCatching {
            Log.w(TAG, "system DNS failed for $hostname; using pinned IP $pinned")
            // A literal IP string is parsed without a DNS query; a non-IP value would trigger a
            // normal lookup instead.
            InetAddress.getAllByName(pinned).toList()
        }.getOrElse {
            throw UnknownHostException("pinned IP $pinned could not be parsed: ${it.message}")
        }
    }

    private companion object {
        const val TAG = "IrPinnedDns"
    }
}
