package tv.obvarex.app.utils

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/** Short Persian reasons for errors shown to the user, and compact tags for error reports. */
object ErrorText {
    /** The first cause in the chain that names a known kind decides the text. */
    fun forThrowable(error: Throwable): String {
        for (e in generateSequence(error) { it.cause }) {
            when (e) {
                is UnknownHostException -> return "نشانی سرور پیدا نشد (DNS)"
                is SocketTimeoutException -> return "پاسخ سرور بیش از حد طول کشید"
                is HttpDataSource.InvalidResponseCodeException -> return httpText(e.responseCode)
                is HttpException -> return httpText(e.code())
                is IOException -> return "اتصال اینترنت برقرار نیست"
            }
        }
        return "خطای ناشناخته؛ دوباره تلاش کنید"
    }

    private fun httpText(code: Int) = "خطای سرور (کد ${ConvertNumbers.convertToPersianDigits(code.toString())})"

    /** The error code name followed by each cause's class and message, for player_log. */
    fun tag(error: PlaybackException): String =
        error.errorCodeName + generateSequence(error.cause) { it.cause }
            .joinToString("") { " ← ${it.javaClass.simpleName}: ${it.message.orEmpty()}" }
}
