package tv.obvarex.app

import androidx.compose.ui.input.key.Key
import apistandin.ApiStandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.obvarex.app.data.local.PlayerPrefs
import tv.obvarex.app.ui.components.persianDigits

class PlayerScreenTest : AppTest() {
    /** Signs in, opens "Moon River" and plays from its resume point, episode 3 (id 1003). */
    private fun play() {
        signIn("sara", "sara-1234")
        launch()
        click("رود ماه")
        click("ادامه · قسمت ۳")
    }

    @Test
    fun episodePlaysThePreferredQualityAndReportsTheLastPosition() {
        play()
        // Automatic quality is the best tier up to 720p; the subtitle comes with it.
        waitForText("توقف")
        assertTrue(ApiStandIn.requests.any { "/media/1003/tone-720p.wav" in it })
        assertTrue(ApiStandIn.requests.any { "/subs/1003.vtt" in it })
        // Paused and left, as a viewer would: the position goes to stream_log.
        press(Key.MediaPause)
        activity { onBackPressedDispatcher.onBackPressed() }
        waitUntil(10_000) { ApiStandIn.requests.any { "/tv/stream_log/1003?timestamp=" in it } }
        val left = ApiStandIn.progressOf("sara").single { it.first == "moon-river" && it.second == 3 }.third
        waitForText("Moon River")
        activity { onBackPressedDispatcher.onBackPressed() }
        // Continue watching now offers episode 3 from there (the episode runs an hour).
        waitForText("${persianDigits((3600 - left) / 60)} دقیقه مانده از قسمت ۳")
    }

    @Test
    fun missingLinkStepsDownToTheNextQuality() {
        koin<PlayerPrefs>().qualityHeight = 1080
        play()
        waitForText("کیفیت 720p انتخاب شد")
        assertTrue(ApiStandIn.requests.any { "/media/1003/missing-1080p.wav" in it })
        waitUntil(10_000) { ApiStandIn.requests.any { "/media/1003/tone-720p.wav" in it } }
        waitUntil(10_000) { ApiStandIn.playerLogs.any { it["http_code"]?.asInt == 404 } }
    }

    @Test
    fun keysPauseSeekAndOpenOptions() {
        play()
        waitForText("توقف")
        press(Key.MediaPlayPause)
        waitForText("پخش")
        press(Key.DirectionRight)
        waitForText("+۱۰ ثانیه")
        press(Key.Menu)
        waitForText("سرعت پخش")
    }
}
