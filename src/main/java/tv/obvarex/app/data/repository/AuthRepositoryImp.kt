/*
 * Wraps the authentication endpoints. Each network method runs on the IO dispatcher, reads the raw
 * response body as a string and parses it with the shared Gson into a model, returning null on any
 * failure. Session state lives only in SessionManager, and the network methods never store a
 * token, so a caller must pass one to saveSession. isLoggedIn and logout only read or clear what
 * SessionManager holds.
 */
package tv.obvarex.app.data.repository

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.obvarex.app.data.local.SessionManager
import tv.obvarex.app.data.model.BarcodeCheckRequest
import tv.obvarex.app.data.model.BarcodeCheckResponse
import tv.obvarex.app.data.model.BarcodeGenerateResponse
import tv.obvarex.app.data.model.LoginRequest
import tv.obvarex.app.data.model.SessionResponse
import tv.obvarex.app.data.model.TelegramCodeRequest
import tv.obvarex.app.data.model.UserProfile
import tv.obvarex.app.network.ApiService
import tv.obvarex.app.network.AppJson

class AuthRepositoryImp(
    private val apiService: ApiService,
    private val sessionManager: SessionManager
) {
    /**
     * This is the shared instance, so these models parse with the same Gson settings as the rest
     * of the app.
     */
    private val gson: Gson = AppJson.gson

    suspend fun generateBarcode(): BarcodeGenerateResponse? = withContext(Dispatchers.IO) {
        // runCatching turns any thrown error into null, whether from the call, from reading the
        // body or from malformed JSON. A non-success status or an absent body also ends in null.
        runCatching {
            apiService.generateBarcode()
                .takeIf { it.isSuccessful }
                ?.body()
                ?.string()
                ?.let { gson.fromJson(it, BarcodeGenerateResponse::class.java) }
        }.getOrNull()
    }

    suspend fun checkBarcode(token: String): BarcodeCheckResponse? = withContext(Dispatchers.IO) {
        runCatching {
            apiService.checkBarcode(BarcodeCheckRequest(token))
                .takeIf { it.isSuccessful }
                ?.body()
                ?.string()
                ?.let { gson.fromJson(it, BarcodeCheckResponse::class.java) }
        }.getOrNull()
    }

    suspend fun telegramLogin(code: String): SessionResponse? = withContext(Dispatchers.IO) {
        runCatching {
            // There is no isSuccessful check here, but Retrofit gives a null body() for an
            // unsuccessful response, so an error status still yields null.
            apiService.telegramLogin(TelegramCodeRequest(code))
                .body()
                ?.string()
                ?.let { gson.fromJson(it, SessionResponse::class.java) }
        }.getOrNull()
    }

    suspend fun login(login: String, password: String): SessionResponse? = withContext(Dispatchers.IO) {
        runCatching {
            apiService.login(LoginRequest(login, password))
                .body()
                ?.string()
                ?.let { gson.fromJson(it, SessionResponse::class.java) }
        }.getOrNull()
    }

    suspend fun getProfile(): UserProfile? = withContext(Dispatchers.IO) {
        runCatching {
            apiService.getProfile()
                .takeIf { it.isSuccessful }
                ?.body()
                ?.string()
                ?.let { gson.fromJson(it, UserProfile::class.java) }
        }.getOrNull()
    }

    fun saveSession(token: String) {
        sessionManager.setToken(token)
    }

    fun isLoggedIn(): Boolean = sessionManager.isLoggedIn()

    fun logout() {
        sessionManager.clear()
    }
}
