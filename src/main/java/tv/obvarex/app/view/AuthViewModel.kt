/*
 * Runs three login routes, QR polling, username and password, and a code the user types in,
 * against the repository. Each route ends the same way: it saves the session and sets loggedIn to
 * true. Screen state goes out through ui and error text through message. Only the QR route keeps
 * its Job, so it can be restarted or cancelled.
 */
package tv.obvarex.app.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tv.obvarex.app.data.repository.AuthRepositoryImp

class AuthViewModel(private val authRepository: AuthRepositoryImp) : ViewModel() {

    private val _ui = MutableStateFlow<LoginUiState>(LoginUiState.Loading)
    val ui: StateFlow<LoginUiState> = _ui

    private val _loggedIn = MutableStateFlow(false)
    val loggedIn: StateFlow<Boolean> = _loggedIn

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    /**
     * Running QR poll; cancelled before each restart and in onCleared.
     */
    private var qrJob: Job? = null

    fun startQrLogin() {
        // Cancelling first leaves only one polling loop running even if the method is called
        // again.
        qrJob?.cancel()
        qrJob = viewModelScope.launch {
            _ui.value = LoginUiState.Loading
            val generated = authRepository.generateBarcode()
            val code = generated?.barcode
            if (generated == null || code.isNullOrBlank()) {
                _ui.value = LoginUiState.Error("خطا در تولید کد ورود")
                return@launch
            }
            _ui.value = LoginUiState.QrReady(generated)

            // Without an expiry from the server, 120 seconds at a 3-second interval gives 40
            // checks. elapsed counts only the delays, not request time.
            val expire = generated.seconds_till_expire ?: 120L
            var elapsed = 0L
            val interval = 3L

            // If no session arrives before expiry, the loop ends and startQrLogin runs again to
            // get a new code.
            while (elapsed < expire) {
                delay(interval * 1000)
                elapsed += interval
                val check = authRepository.checkBarcode(code)
                val session = check?.session
                // A null check result or keep_trying set to true just waits for the next tick.
                if (!session.isNullOrBlank() && check?.keep_trying != true) {
                    authRepository.saveSession(session)
                    _loggedIn.value = true
                    return@launch
                }
            }
            // expired → regenerate
            startQrLogin()
        }
    }

    fun passwordLogin(username: String, password: String) {
        // Blank input sets the message without launching any request.
        if (username.isBlank() || password.isBlank()) {
            _message.value = "نام کاربری و رمز عبور را وارد کنید"
            return
        }
        viewModelScope.launch {
            // Clears the old error so it does not stay visible during the new attempt.
            _message.value = null
            val result = authRepository.login(username.trim(), password)
            val session = result?.session
            if (!session.isNullOrBlank()) {
                authRepository.saveSession(session)
                _loggedIn.value = true
            } else {
                // A server message takes priority, and the local text is used when there is none
                // or the result is null.
                _message.value = result?.message ?: "نام کاربری یا رمز عبور نادرست است"
            }
        }
    }

    fun telegramLogin(code: String) {
        if (code.isBlank()) {
            _message.value = "کد را وارد کنید"
            return
        }
        viewModelScope.launch {
            _message.value = null
            // Same success and failure handling as passwordLogin, with only the code trimmed.
            val result = authRepository.telegramLogin(code.trim())
            val session = result?.session
            if (!session.isNullOrBlank()) {
                authRepository.saveSession(session)
                _loggedIn.value = true
            } else {
                _message.value = result?.message ?: "کد وارد شده نامعتبر است"
            }
        }
    }

    fun clearMessage() {
        _message.value = null
    }

    /**
     * Other launches belong to viewModelScope, which ends with the ViewModel; qrJob is cancelled
     * here by hand.
     */
    override fun onCleared() {
        qrJob?.cancel()
    }
}
