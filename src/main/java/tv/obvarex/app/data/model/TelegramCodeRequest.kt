package tv.obvarex.app.data.model

/**
 * The code the service's Telegram bot gave the user; sent as the login body.
 */
data class TelegramCodeRequest(
    val code: String,
)
