/*
 * UI tests of trailer playback started from a title's details page. One test checks the media
 * request and the name shown when paused; the other opens a trailer that ApiStandIn cannot serve
 * and checks the error and the retry.
 */
package tv.obvarex.app

import androidx.compose.ui.input.key.Key
import apistandin.ApiStandIn
import org.junit.Test

class TrailerScreenTest : AppTest() {
    @Test
    fun detailsTrailerButtonPlaysThatTrailer() {
        launch()
        click("رود ماه")
        click("تریلر")
        // The test waits for the media file request itself, because playback starts
        // asynchronously.
        waitUntil(15_000) { ApiStandIn.requests.any { "/media/trailer-501/tone.wav" in it } }
        // Paused, the trailer's name shows over the picture.
        press(Key.MediaPause)
        waitForText("تریلر رود ماه")
    }

    @Test
    fun unknownTrailerShowsTheErrorWithRetry() {
        launch()
        click("جستجو")
        type("Tokyo")
        click("شب‌های توکیو")
        click("تریلر")
        waitForText("تریلر پخش نشد")
        click("تلاش دوباره")
        // Two requests for trailer 509 show that the retry button fetched it again.
        waitUntil(10_000) { ApiStandIn.requests.count { "/tv/trailer/509" in it } == 2 }
    }
}
