/*
 * Resolves a hostname to IPv4 addresses by sending one DNS query over UDP to a given server and
 * parsing the reply by hand. lookup drives the flow: buildQuery encodes a header with a random
 * transaction id and one A/IN question, and sendUdpQuery exchanges a single datagram under a
 * timeout. The reply's id must match before parseAddresses reads it. Parsing skips the echoed
 * questions and keeps only four-byte A records, stepping over other answers by their length.
 */
package tv.obvarex.app.data.remote

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.security.SecureRandom

class PlainDnsClient {
    private val random = SecureRandom()

    fun lookup(hostname: String, dnsServerIp: String): List<InetAddress> {
        // The value is in 0..65535, so it fits the 16-bit id field; writeShort and
        // readUnsignedShort round-trip it unchanged.
        val txId = random.nextInt(0x10000)
        val query = buildQuery(hostname, txId)
        val response = sendUdpQuery(query, dnsServerIp)
        // Only the first two bytes are read here; a reply shorter than that throws EOFException.
        val responseId = DataInputStream(ByteArrayInputStream(response)).readUnsignedShort()
        if (responseId != txId) throw IOException("DNS transaction id mismatch")
        return parseAddresses(response)
    }

    private fun buildQuery(hostname: String, transactionId: Int): ByteArray {
        val baos = ByteArrayOutputStream(64)
        val out = DataOutputStream(baos)
        out.writeShort(transactionId)
        out.writeShort(QUERY_FLAGS)
        // Header counts, in order: one question, then zero answer, authority and additional
        // records.
        out.writeShort(1)
        out.writeShort(0)
        out.writeShort(0)
        out.writeShort(0)
        // Each label becomes a length byte followed by its bytes, so "a.bc" encodes as 1 'a' 2 'b'
        // 'c' 0. An empty label from a trailing or doubled dot fails the require.
        for (label in hostname.split('.')) {
            val bytes = label.toByteArray(Charsets.US_ASCII)
            require(bytes.size in 1..63) { "bad label: $label" }
            out.writeByte(bytes.size)
            out.write(bytes)
        }
        out.writeByte(0)
        out.writeShort(TYPE_A)
        out.writeShort(CLASS_IN)
        return baos.toByteArray()
    }

    private fun sendUdpQuery(query: ByteArray, dnsServerIp: String): ByteArray {
        DatagramSocket().use { socket ->
            socket.soTimeout = QUERY_TIMEOUT_MS
            val address = InetAddress.getByName(dnsServerIp)
            socket.connect(address, DNS_PORT)
            socket.send(DatagramPacket(query, query.size, address, DNS_PORT))
            val buf = ByteArray(MAX_UDP_PAYLOAD)
            val packet = DatagramPacket(buf, buf.size)
            // Blocks for up to QUERY_TIMEOUT_MS and then throws SocketTimeoutException; a longer
            // reply is cut to the 512-byte buffer.
            socket.receive(packet)
            return buf.copyOf(packet.length)
        }
    }

    private fun parseAddresses(response: ByteArray): List<InetAddress> {
        val input = DataInputStream(ByteArrayInputStream(response))
        input.readShort()
        val flags = input.readUnsignedShort()
        // The low four bits are the response code, and any nonzero value rejects the whole reply.
        val rcode = flags and 0x0F
        if (rcode != 0) throw IOException("DNS rcode=$rcode")
        val qdCount = input.readUnsignedShort()
        val anCount = input.readUnsignedShort()
        input.readShort()
        input.readShort()
        for (i in 0 until qdCount) {
            skipName(input)
            input.readShort()
            input.readShort()
        }
        val addresses = ArrayList<InetAddress>(anCount)
        for (i in 0 until anCount) {
            skipName(input)
            val type = input.readUnsignedShort()
            input.readShort()
            input.readInt()
            val rdLength = input.readUnsignedShort()
            // Other record types, and A records of another length, are skipped by rdLength so the
            // next record starts in the right place.
            if (type == TYPE_A && rdLength == 4) {
                val octets = ByteArray(4)
                input.readFully(octets)
                addresses.add(InetAddress.getByAddress(octets))
            } else {
                input.skipBytes(rdLength)
            }
        }
        return addresses
    }

    private fun skipName(dis: DataInputStream) {
        while (true) {
            val len = dis.readUnsignedByte()
            // A zero length byte ends an uncompressed name.
            if (len == 0) return
            // Compression pointer: one more offset byte ends the name
            if ((len and 0xC0) == 0xC0) {
                dis.readUnsignedByte()
                return
            }
            dis.skipBytes(len)
        }
    }

    private companion object {
        const val DNS_PORT = 53
        const val QUERY_TIMEOUT_MS = 3000
        const val QUERY_FLAGS = 0x0100
        const val MAX_UDP_PAYLOAD = 512
        const val TYPE_A = 1
        const val CLASS_IN = 1
    }
}
