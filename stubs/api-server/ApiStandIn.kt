// Stand-in for the service's content API and its discovery document, which can't be had here: a
// small working server on 127.0.0.1:443 (TLS, certificate server.p12 for the example host names in
// `hosts`), serving every endpoint of the app's network/ApiService.kt from data.json. Sessions,
// watch progress and player logs live in memory. QR codes are approved by approveBarcode(), as the
// phone app would approve them. Media links lead to a short PCM WAV tone made here, which plays
// without device codecs; a quality whose file is "missing" answers 404.
package apistandin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

object ApiStandIn {
    private val dir = File(System.getProperty("user.dir"), "stubs/api-server")
    private val gson = Gson()
    private val data: JsonObject = JsonParser.parseString(File(dir, "data.json").readText()).asJsonObject
    private val posts = data.getAsJsonArray("posts").map { it.asJsonObject }
    private val users = data.getAsJsonArray("users").map { it.asJsonObject }
    private val episodeSeconds = data["episode_seconds"].asLong

    private class Progress(val postId: Long, val episode: Int, var timestamp: Long, var done: Boolean, var updatedAt: Long)
    private class Barcode(val expiresAt: Long, var user: String? = null)

    private val sessions = ConcurrentHashMap<String, String>()
    private val progress = ConcurrentHashMap<String, MutableList<Progress>>()
    private val barcodes = ConcurrentHashMap<String, Barcode>()
    val playerLogs: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())
    /** Every request served, newest last, as "HOST PATH?QUERY", marked when it carried a session. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    /** Seconds a new QR code lives. */
    var barcodeSeconds = 120L
    /** When set, the discovery document answers with this instead of data.json's (status, content type, body). */
    var discoveryOverride: Triple<Int, String, String>? = null

    private var server: MockWebServer? = null

    /** Starts the server once per JVM and brings its state back to data.json's. */
    @Synchronized
    fun start() {
        reset()
        if (server != null) return
        val keys = KeyStore.getInstance("PKCS12").apply { File(dir, "server.p12").inputStream().use { load(it, PASSWORD) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASSWORD) }
        val tls = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        server = MockWebServer().apply {
            useHttps(tls.socketFactory, false)
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = runCatching { serve(request) }
                    .getOrElse { json(500, """{"message":"${it.javaClass.simpleName}"}""") }
            }
            start(InetAddress.getByName("127.0.0.1"), 443)
        }
    }

    fun reset() {
        sessions.clear(); barcodes.clear(); lastBarcode = null; playerLogs.clear(); requests.clear()
        barcodeSeconds = 120L; discoveryOverride = null
        progress.clear()
        for (u in users) {
            progress[u["username"].asString] = u.getAsJsonArray("progress").map {
                val p = it.asJsonObject
                Progress(p["post_id"].asLong, p["episode"].asInt, p["timestamp"].asLong, p["done"].asBoolean, 0)
            }.toMutableList()
        }
    }

    /** What the phone app does after scanning: ties the code to that user's account. */
    fun approveBarcode(code: String, username: String) {
        barcodes[code]?.user = username
    }

    /** The newest code the TV asked for. */
    @Volatile var lastBarcode: String? = null
        private set

    fun progressOf(username: String): List<Triple<String, Int, Long>> =
        progress[username].orEmpty().map { p -> Triple(post(p.postId)["slug"].asString, p.episode, p.timestamp) }

    // ---- routing --------------------------------------------------------------------------------

    private fun serve(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        requests += "${request.getHeader("Host") ?: request.getHeader(":authority")} ${url.encodedPath}${url.encodedQuery?.let { "?$it" } ?: ""}" +
            if (request.getHeader("Authorization") != null) " [signed in]" else ""
        val path = url.encodedPath
        val user = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { sessions[it] }
        val segments = url.pathSegments
        return when {
            path == "/" -> discovery()
            segments.first() == "media" -> media(segments.last())
            segments.first() == "subs" -> MockResponse().setHeader("Content-Type", "text/vtt")
                .setBody("WEBVTT\n\n00:00:00.000 --> 00:00:02.000\nزیرنویس آزمایشی\n")
            segments.first() == "img" -> MockResponse().setResponseCode(404)
            segments.first() != "tv" -> json(404, "{}")
            else -> api(request, url, segments.drop(1), user)
        }
    }

    private fun api(request: RecordedRequest, url: HttpUrl, s: List<String>, user: String?): MockResponse {
        val body by lazy { request.body.readUtf8().let { if (it.isBlank()) JsonObject() else JsonParser.parseString(it).asJsonObject } }
        return when (s.joinToString("/").let { if (s.size > 2 && s[0] == "posts") "posts/${s[1]}" else if (s[0] == "stream_log" || s[0] == "trailer") s[0] else it }) {
            "home" -> json(200, home(user))
            "series_feed" -> json(200, feed())
            "posts/info" -> findPost(s.drop(2).joinToString("/"))?.let { json(200, info(it, user)) } ?: json(404, "{}")
            "posts/episode" -> findPost(s.drop(2).dropLast(1).joinToString("/"))
                ?.let { p -> episode(p, s.last().toInt(), user) } ?: json(404, "{}")
            "search" -> json(200, gson.toJson(page(search(url.queryParameter("query").orEmpty()), url).map(::card)))
            "archive" -> archive(url)
            "trailer" -> trailer(s[1].toLong())
            "menu/profile" -> user?.let { json(200, profile(it)) } ?: json(401, """{"message":"unauthorized"}""")
            "player_log" -> { playerLogs += body; json(200, "{}") }
            "stream_log" -> streamLog(user, s[1].toLong(), url)
            "account/login" -> signIn(users.firstOrNull { it["username"].asString == body["login"]?.asString && it["password"].asString == body["password"]?.asString }, "نام کاربری یا رمز عبور اشتباه است")
            "account/telegram" -> signIn(users.firstOrNull { it["telegram_code"].asString == body["code"]?.asString }, "کد تلگرام معتبر نیست یا منقضی شده است")
            "account/barcode/generate" -> {
                val code = UUID.randomUUID().toString().take(8)
                barcodes[code] = Barcode(System.currentTimeMillis() + barcodeSeconds * 1000)
                lastBarcode = code
                json(200, """{"qr_code":"https://site.example/tv-login/$code","barcode":"$code","seconds_till_expire":$barcodeSeconds}""")
            }
            "account/barcode/check" -> barcodeCheck(body["barcode"]?.asString)
            else -> json(404, "{}")
        }
    }

    // ---- endpoints -------------------------------------------------------------------------------

    private fun discovery(): MockResponse {
        discoveryOverride?.let { (code, type, text) -> return MockResponse().setResponseCode(code).setHeader("Content-Type", type).setBody(text) }
        return json(200, data["discovery"].toString())
    }

    private fun media(file: String): MockResponse = when {
        file.startsWith("tone") -> MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(TONE))
        else -> MockResponse().setResponseCode(404)
    }

    private fun home(user: String?): String {
        val slider = posts.filter { it["hero"]?.asBoolean == true }.map { p ->
            obj(
                "background" to img("bg-${p["id"]}"), "duration" to 60, "genres" to genreNames(p), "id" to p["id"],
                "is_exclusive_sub" to (p["exclusive_sub"]?.asBoolean == true), "name" to p["name_fa"], "popularity" to 1,
                "poster" to img("poster-${p["id"]}"), "slug" to p["slug"], "status" to "ended", "story" to p["overview"],
                "total_episodes" to p["episodes"], "trailer_id" to p["trailer_id"], "type_name" to p["type_fa"],
                "vote" to p["vote"], "vote_count" to p["vote_count"],
            )
        }
        fun countries(mediaType: String) = data.getAsJsonArray("countries").map { it.asJsonObject }
            .filter { it["media_type"].asString == mediaType }.map { c ->
                val all = posts.filter { it["type_id"].asInt == c["type_id"].asInt }
                obj("id" to c["id"], "name" to c["name"], "type_id" to c["type_id"], "have_more" to (all.size > rowSize),
                    "posts" to all.take(rowSize).map(::card))
            }
        val continueWatching = user?.let { u ->
            progress[u].orEmpty().filter { !it.done }.sortedByDescending { it.updatedAt }.distinctBy { it.postId }.map { pr ->
                val p = post(pr.postId)
                obj("post_id" to pr.postId, "episode_id" to episodeId(p, pr.episode), "updated_at" to pr.updatedAt,
                    "episode_number" to pr.episode, "duration" to episodeSeconds, "timestamp" to pr.timestamp,
                    "name_fa" to p["name_fa"], "slug" to p["slug"], "poster" to img("poster-${p["id"]}"))
            }
        }.orEmpty()
        val lists = user?.let { u ->
            val l = users.first { it["username"].asString == u }.getAsJsonObject("lists")
            JsonObject().apply { l.entrySet().forEach { (k, v) -> add(k, gson.toJsonTree(v.asJsonArray.map { card(post(it.asLong)) })) } }
        } ?: JsonArray()
        return gson.toJson(obj(
            "slider" to slider,
            "latest_movies" to listOf(obj("title" to "تازه‌ترین فیلم‌ها", "countries" to countries("movie"))),
            "latest_series" to listOf(obj("title" to "تازه‌ترین سریال‌ها", "countries" to countries("tv"))),
            "continue_watching" to continueWatching,
            "user_list" to lists,
        ))
    }

    private fun feed(): String {
        val f = data.getAsJsonObject("feed")
        val genres = f.getAsJsonArray("genres").map { id ->
            val g = data.getAsJsonArray("genres").map { it.asJsonObject }.first { it["id"] == id }
            obj("id" to g["id"], "title" to g["name"], "poster" to img("genre-${g["id"]}"))
        }
        val grids = f.getAsJsonArray("grids").map { it.asJsonObject }.map { g ->
            obj("title" to g["title"], "have_more" to (g["type_id"] != null), "type_id" to g["type_id"],
                "posts" to g.getAsJsonArray("posts").map { card(post(it.asLong)) })
        }
        return gson.toJson(obj("genres" to genres, "grids" to grids))
    }

    private fun info(p: JsonObject, user: String?): String {
        val seen = user?.let { progress[it] }.orEmpty().filter { it.postId == p["id"].asLong }
        val eps = (1..p["episodes"].asInt).map { n ->
            obj("id" to episodeId(p, n), "episode_number" to n, "is_seen" to seen.any { it.episode == n && it.done },
                "episode_poster" to img("ep-${p["id"]}-$n"), "slug" to p["slug"])
        }
        val account = user?.let { u -> users.first { it["username"].asString == u } }
        val cast = p.getAsJsonArray("cast")
        return gson.toJson(obj(
            "episode_to_profile" to (account != null && !account["premium"].asBoolean),
            "episode_to_popup" to (p["popup"]?.asBoolean == true),
            "details" to obj(
                "id" to p["id"], "poster" to img("poster-${p["id"]}"), "banner" to img("bg-${p["id"]}"), "name_fa" to p["name_fa"],
                "name_en" to p["name_en"], "type_fa" to p["type_fa"], "overview_fa" to p["overview"], "year" to p["year"],
                "vote_mdl" to p["vote"], "vote_mdl_count" to p["vote_count"], "total_eps" to p["episodes"],
                "genres" to p.getAsJsonArray("genres").map { id -> data.getAsJsonArray("genres").first { it.asJsonObject["id"] == id } },
                "type" to p["media_type"], "slug" to p["slug"], "duration" to p["duration"], "age_rate" to p["age_rate"],
                "trailer_id" to p["trailer_id"], "status_text" to p["status_text"], "last_updated_text" to p["last_updated_text"],
            ),
            // The PHP API sends an empty object as [].
            "casts" to if (cast.isEmpty) JsonArray() else obj("main_role" to cast.map { c ->
                c.asJsonObject.deepCopy().apply { addProperty("poster", img("cast-${this["slug"].asString}")) }
            }),
            "episodes" to eps,
            "continue_episode" to seen.filter { !it.done }.maxByOrNull { it.updatedAt }?.episode,
            "relations" to p["relations"],
        ))
    }

    private fun episode(p: JsonObject, n: Int, user: String?): MockResponse {
        if (n !in 1..p["episodes"].asInt) return json(404, "{}")
        val id = episodeId(p, n)
        val saved = user?.let { progress[it] }.orEmpty().firstOrNull { it.postId == p["id"].asLong && it.episode == n }
        val links = data.getAsJsonArray("qualities").map { it.asJsonObject }.mapIndexed { i, q ->
            obj("id" to id * 10 + i, "quality_id" to q["quality_id"], "quality_name" to q["quality_name"], "size" to 100,
                "is_softsub" to true, "is_hardsub" to false, "link" to "https://media.example/media/$id/${q["file"].asString}-${q["quality_name"].asString}.wav")
        }
        return json(200, gson.toJson(obj(
            "name_fa" to p["name_fa"], "slug" to p["slug"], "banner" to img("bg-${p["id"]}"), "episode_number" to n,
            "episode_id" to id, "is_movie" to (p["media_type"].asString == "movie"),
            "stream_log" to (saved?.let { obj("timestamp" to it.timestamp.toString()) } ?: JsonArray()),
            "hls_link" to null, "links" to links,
            "subtitles" to listOf(obj("id" to id, "language" to "fa", "link" to "https://media.example/subs/$id.vtt",
                "translator_name_fa" to "تیم ترجمه", "translator_name_en" to "team")),
            "preview_url" to null,
            "all_episodes" to (1..p["episodes"].asInt).map { e ->
                obj("title" to "قسمت $e", "episode_poster" to img("ep-${p["id"]}-$e"), "episode_number" to e, "slug" to p["slug"])
            },
        )))
    }

    private fun search(query: String): List<JsonObject> {
        val q = query.trim().lowercase()
        return posts.filter { p -> listOf("name_fa", "name_en", "slug").any { p[it].asString.lowercase().contains(q) } }
    }

    private fun archive(url: HttpUrl): MockResponse {
        val typeId = url.queryParameter("type_id")?.toIntOrNull()
        val genre = url.queryParameter("genres")?.toLongOrNull()
        val mediaType = url.queryParameter("media_type")
        val all = posts.filter { p ->
            (typeId == null || p["type_id"].asInt == typeId) &&
                (genre == null || p.getAsJsonArray("genres").any { it.asLong == genre }) &&
                (mediaType == null || p["media_type"].asString == mediaType)
        }
        return json(200, gson.toJson(obj("posts" to page(all, url).map(::card), "total_posts" to all.size)))
    }

    private fun trailer(id: Long): MockResponse {
        val t = data.getAsJsonArray("trailers").map { it.asJsonObject }.firstOrNull { it["id"].asLong == id } ?: return json(404, "{}")
        return json(200, gson.toJson(obj("id" to id, "name" to t["name"], "name_fa" to t["name_fa"],
            "link" to "https://media.example/media/trailer-$id/${t["file"].asString}.wav",
            "cover" to img("trailer-$id"), "post_image" to img("poster-${t["post_id"]}"))))
    }

    private fun profile(username: String): String {
        val u = users.first { it["username"].asString == username }
        return gson.toJson(obj("id" to u["id"], "global_name" to u["display_name"], "username" to u["username"],
            "display_name" to u["display_name"], "global_username" to u["username"], "profile_picture_url" to null,
            "profile_picture_id" to null, "is_premium" to u["premium"], "days_till_premium_expire" to u["days"]))
    }

    private fun streamLog(user: String?, episodeId: Long, url: HttpUrl): MockResponse {
        user ?: return json(401, "{}")
        val p = posts.firstOrNull { episodeId / 1000 == it["id"].asLong } ?: return json(404, "{}")
        val n = (episodeId % 1000).toInt()
        val list = progress.getOrPut(user) { mutableListOf() }
        val entry = list.firstOrNull { it.postId == p["id"].asLong && it.episode == n }
            ?: Progress(p["id"].asLong, n, 0, false, 0).also { list += it }
        entry.timestamp = url.queryParameter("timestamp")?.toLongOrNull() ?: 0
        entry.done = url.queryParameter("is_done") == "true"
        entry.updatedAt = System.nanoTime()
        return json(200, """{"status":"ok"}""")
    }

    private fun signIn(user: JsonObject?, failure: String): MockResponse {
        user ?: return json(200, gson.toJson(obj("session" to null, "message" to failure)))
        return json(200, gson.toJson(obj("session" to newSession(user["username"].asString), "message" to null)))
    }

    private fun barcodeCheck(code: String?): MockResponse {
        val b = code?.let { barcodes[it] } ?: return json(200, """{"keep_trying":false,"message":"unknown code"}""")
        if (System.currentTimeMillis() > b.expiresAt) return json(200, """{"keep_trying":false,"message":"expired"}""")
        val user = b.user ?: return json(200, """{"keep_trying":true}""")
        barcodes.remove(code)
        return json(200, gson.toJson(obj("keep_trying" to false, "session" to newSession(user))))
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private val rowSize get() = data["row_size"].asInt
    private fun newSession(username: String) = UUID.randomUUID().toString().also { sessions[it] = username }
    private fun post(id: Long) = posts.first { it["id"].asLong == id }
    private fun findPost(slug: String) = posts.firstOrNull { it["slug"].asString == slug }
    private fun episodeId(p: JsonObject, n: Int) = p["id"].asLong * 1000 + n
    private fun img(name: String) = "https://media.example/img/$name.png"
    private fun card(p: JsonObject) = obj("id" to p["id"], "name" to p["name_fa"], "poster" to img("poster-${p["id"]}"), "slug" to p["slug"])
    private fun genreNames(p: JsonObject) = p.getAsJsonArray("genres").map { id ->
        data.getAsJsonArray("genres").first { it.asJsonObject["id"] == id }.asJsonObject["name"].asString
    }
    private fun <T> page(all: List<T>, url: HttpUrl): List<T> {
        val page = url.queryParameter("page")?.toIntOrNull() ?: 1
        val size = url.queryParameter("items_per_page")?.toIntOrNull() ?: 24
        return all.drop((page - 1) * size).take(size)
    }
    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject =
        JsonObject().apply { pairs.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }
    private fun json(code: Int, body: String) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body)

    private val PASSWORD = "changeit".toCharArray()

    /** An hour (an episode's length) of a quiet 440 Hz tone, 4 kHz mono 8-bit PCM, in a WAV container. */
    private val TONE: ByteArray = run {
        val rate = 4000
        val samples = rate * 3600
        val out = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        out.put("RIFF".toByteArray()).putInt(36 + samples).put("WAVE".toByteArray())
        out.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate).putShort(1).putShort(8)
        out.put("data".toByteArray()).putInt(samples)
        for (i in 0 until samples) out.put((128 + Math.sin(2 * Math.PI * 440 * i / rate) * 16).toInt().toByte())
        out.array()
    }
}
