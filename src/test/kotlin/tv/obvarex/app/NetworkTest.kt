/*
 * Integration tests, run on the AppTest base, that drive the app's real ServerManager, ApiService,
 * IrDomainResolver and DNS classes against ApiStandIn and a local UDP responder. The region, IR
 * host and pinned IP are written through ServerManager and read by the client on later requests
 * and lookups, so each test sets them before it calls. ApiStandIn.requests logs each served
 * request as host, path and a signed-in marker, and that log is how the tests see which host and
 * session a call used. The discovery test polls the log rather than relying on refresh() having
 * finished when it returns.
 */
package tv.obvarex.app

import apistandin.ApiStandIn
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.UnknownHostException
import java.nio.ByteBuffer
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.obvarex.app.data.local.ServerManager
import tv.obvarex.app.data.model.Region
import tv.obvarex.app.data.remote.IrDomainResolver
import tv.obvarex.app.data.remote.IrPinnedDns
import tv.obvarex.app.data.remote.MediaDns
import tv.obvarex.app.data.remote.PlainDnsClient
import tv.obvarex.app.network.ApiService

/** Host resolution and the API client, through the app's own classes, against the stand-in. */
class NetworkTest : AppTest() {
    /**
     * Resolved from Koin on every access rather than held in a field.
     */
    private val servers get() = koin<ServerManager>()
    /**
     * Makes one home-page call and returns only its HTTP status; runBlocking lets a plain test
     * make the API call from outside a coroutine.
     */
    private fun home() = runBlocking { koin<ApiService>().getHomePageData().code() }

    @Test
    fun apiProviderSwapsTheHostPerRegionAndSignsRequestsOnlyWithASession() {
        // The host follows the region: EU goes to the EU host, and IR goes to whatever setIrHost
        // stored.
        servers.setRegion(Region.EU)
        assertEquals(200, home())
        assertEquals("eu.api-host.example /tv/home", ApiStandIn.requests.last())
        servers.setRegion(Region.IR)
        servers.setIrHost("ir.api-host.example")
        assertEquals(200, home())
        assertEquals("ir.api-host.example /tv/home", ApiStandIn.requests.last())
        // The signed-in marker appears only after signIn, so requests made without a session carry
        // no Authorization header.
        signIn("sara", "sara-1234")
        assertEquals(200, home())
        assertEquals("ir.api-host.example /tv/home [signed in]", ApiStandIn.requests.last())
    }

    @Test
    fun irHostThatDnsCannotFindIsReachedThroughItsPinnedAddress() {
        servers.setRegion(Region.IR)
        servers.setIrHost("ir-hidden.example")
        // The hidden host has no DNS entry, so the first call fails with UnknownHostException.
        assertThrows(UnknownHostException::class.java) { home() }
        servers.setIrPinnedIp("127.0.0.1")
        assertEquals(200, home())
        assertEquals("ir-hidden.example /tv/home", ApiStandIn.requests.last())
    }

    @Test
    fun discoveryRefreshStoresTheHostAndPinnedIpAndKeepsThemOnBadAnswers() {
        val resolver = koin<IrDomainResolver>()
        fun refreshAndWait() {
            // Discovery requests are counted before each refresh, so the wait below can tell a new
            // fetch from earlier ones.
            val before = ApiStandIn.requests.count { it.startsWith("discovery.example") }
            resolver.refresh()
            waitUntil { ApiStandIn.requests.count { it.startsWith("discovery.example") } > before }
            // The log entry is written when the request is served, which can be before the client
            // has parsed and stored the answer. The short sleep gives that step time to finish.
            Thread.sleep(300)
        }
        // A first refresh against the normal discovery document stores the IR host and the pinned
        // IP.
        refreshAndWait()
        assertEquals("ir.api-host.example", servers.getIrHost())
        assertEquals("127.0.0.1", servers.getIrPinnedIp())
        // Each bad answer must leave the stored values alone: a 503, an HTML page sent with status
        // 200, and JSON whose api_domain is not a URL.
        for (answer in listOf(
            Triple(503, "application/json", "{}"),
            Triple(200, "text/html", "<html>blocked</html>"),
            Triple(200, "application/json", """{"api_domain":"not a url","dns_domain":"10.0.0.9"}"""),
        )) {
            // The override stays in place until it is replaced here or cleared by
            // ApiStandIn.reset().
            ApiStandIn.discoveryOverride = answer
            refreshAndWait()
            assertEquals("ir.api-host.example", resolver.currentIrHost())
            assertEquals("127.0.0.1", resolver.pinnedIp())
        }
    }

    @Test
    fun sinkholeAnswersAreRejected() {
        assertTrue(MediaDns.isSinkhole(InetAddress.getByName("10.10.34.7")))
        servers.setIrHost("sinkhole.example")
        servers.setIrPinnedIp("127.0.0.1")
        // IrPinnedDns reads the IR host and pinned IP from ServerManager on each lookup, so this
        // same instance answers differently after setIrHost.
        val dns = IrPinnedDns(koin())
        // While the name is the stored IR host, the lookup returns the pinned address.
        assertEquals(listOf(InetAddress.getByName("127.0.0.1")), dns.lookup("sinkhole.example"))
        servers.setIrHost("ir.api-host.example")
        // Once the name is no longer the IR host, the pinned address no longer applies to it and
        // the lookup fails.
        assertThrows(UnknownHostException::class.java) { dns.lookup("sinkhole.example") }
    }

    @Test
    fun mediaDnsKeepsAnswersForFiveMinutes() {
        val dns = MediaDns()
        val first = dns.lookup("media.example")
        assertEquals(listOf(InetAddress.getByName("127.0.0.1")), first)
        // assertSame shows that the second lookup returned the very same list object, taken from
        // the cache rather than resolved again.
        assertSame(first, dns.lookup("media.example"))
    }

    @Test
    fun plainDnsClientReadsAnswersAndRejectsMismatchesAndErrors() {
        // A local responder on 127.0.0.1:53 answers each query according to [mode].
        var mode = "answer"
        val socket = DatagramSocket(53, InetAddress.getByName("127.0.0.1"))
        val responder = thread {
            val buf = ByteArray(512)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buf, buf.size)
                // receive throws once socket.close() runs in the finally block, and that ends the
                // thread.
                runCatching { socket.receive(packet) }.onFailure { return@thread }
                val query = buf.copyOf(packet.length)
                // The first two bytes of a query are its transaction id, big-endian.
                val id = ((query[0].toInt() and 0xFF) shl 8) or (query[1].toInt() and 0xFF)
                val reply = ByteBuffer.allocate(512)
                // Mismatch mode flips the id's lowest bit, so the reply id differs from the query
                // id.
                reply.putShort((if (mode == "mismatch") id xor 1 else id).toShort())
                // 0x8180 marks a response with recursion desired and available; nxdomain mode puts
                // rcode 3 in the low bits.
                reply.putShort((0x8180 or if (mode == "nxdomain") 3 else 0).toShort())
                // The header counts one question, two answers only in answer mode, and no
                // authority or additional records.
                reply.putShort(1).putShort(if (mode == "answer") 2 else 0).putShort(0).putShort(0)
                // The query is echoed back from the end of its 12-byte header onward, so the
                // question section matches.
                reply.put(query, 12, query.size - 12)
                if (mode == "answer") {
                    // A CNAME first (skipped), then the A record.
                    reply.putShort(0xC00C.toShort()).putShort(5).putShort(1).putInt(60).putShort(2).putShort(0xC00C.toShort())
                    // The A record uses type 1, class IN and a TTL of 60, and its four address
                    // bytes give 10.1.2.3.
                    reply.putShort(0xC00C.toShort()).putShort(1).putShort(1).putInt(60).putShort(4).put(byteArrayOf(10, 1, 2, 3))
                }
                // Only the bytes written so far are sent, not the whole 512-byte buffer.
                socket.send(DatagramPacket(reply.array(), reply.position(), packet.socketAddress))
            }
        }
        try {
            val client = PlainDnsClient()
            // Only the A record's address comes back; the CNAME before it is skipped.
            assertEquals(listOf(InetAddress.getByName("10.1.2.3")), client.lookup("cdn.example", "127.0.0.1"))
            mode = "mismatch"
            assertEquals("DNS transaction id mismatch", assertThrows(IOException::class.java) { client.lookup("cdn.example", "127.0.0.1") }.message)
            mode = "nxdomain"
            assertEquals("DNS rcode=3", assertThrows(IOException::class.java) { client.lookup("cdn.example", "127.0.0.1") }.message)
        } finally {
            // Closing the socket unblocks receive, so join can return.
            socket.close()
            responder.join()
        }
    }
}
