package tv.obvarex.app.network

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import tv.obvarex.app.data.model.BarcodeCheckRequest
import tv.obvarex.app.data.model.LoginRequest
import tv.obvarex.app.data.model.PlayerLogRequest
import tv.obvarex.app.data.model.TelegramCodeRequest

interface ApiService {

    /** Home feed. */
    @GET("home")
    suspend fun getHomePageData(): Response<ResponseBody>

    /** Series feed. */
    @GET("series_feed")
    suspend fun getSeriesFeed(): Response<ResponseBody>

    /** Post detail by slug. */
    @GET("posts/info/{slug}")
    suspend fun getPostInfo(@Path("slug") slug: String): Response<ResponseBody>

    /** Episode detail by slug and episode number. */
    @GET("posts/episode/{slug}/{episodeNumber}")
    suspend fun getEpisode(
        @Path("slug") slug: String,
        @Path("episodeNumber") episodeNumber: Int,
    ): Response<ResponseBody>

    /** Paginated search. */
    @GET("search")
    suspend fun search(
        @Query("query") query: String,
        @Query("page") page: Int = 1,
        @Query("items_per_page") itemsPerPage: Int = 24,
    ): Response<ResponseBody>

    /** Paginated archive browse, optionally filtered. */
    @GET("archive")
    suspend fun getArchive(
        @Query("type_id") typeId: Int? = null,
        @Query("genres") genres: String? = null,
        @Query("media_type") mediaType: String? = null,
        @Query("page") page: Int = 1,
        @Query("items_per_page") itemsPerPage: Int = 24,
    ): Response<ResponseBody>

    /** Trailer by id. */
    @GET("trailer/{trailerId}")
    suspend fun getTrailer(@Path("trailerId") trailerId: Long): Response<ResponseBody>

    /** Fetch the current user profile. */
    @GET("menu/profile")
    suspend fun getProfile(): Response<ResponseBody>

    /** Report a player log. */
    @POST("player_log")
    suspend fun playerLog(@Body body: PlayerLogRequest): Response<ResponseBody>

    /** Report playback progress for an episode. */
    @POST("stream_log/{episodeId}")
    suspend fun logStream(
        @Path("episodeId") episodeId: Long,
        @Query("timestamp") timestamp: Long,
        @Query("is_done") isDone: Boolean,
    ): Response<ResponseBody>

    // --- Authentication -------------------------------------------------

    /** Account login. */
    @POST("account/login")
    suspend fun login(@Body body: LoginRequest): Response<ResponseBody>

    /** Generate a login barcode. */
    @GET("account/barcode/generate")
    suspend fun generateBarcode(): Response<ResponseBody>

    /** Check a login barcode generated above. */
    @POST("account/barcode/check")
    suspend fun checkBarcode(@Body body: BarcodeCheckRequest): Response<ResponseBody>

    /** Telegram code login. */
    @POST("account/telegram")
    suspend fun telegramLogin(@Body body: TelegramCodeRequest): Response<ResponseBody>
}
