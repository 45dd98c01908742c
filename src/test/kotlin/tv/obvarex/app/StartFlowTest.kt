package tv.obvarex.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import tv.obvarex.app.view.MainActivity

@RunWith(AndroidJUnit4::class)
class StartFlowTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun firstRunGoesFromSplashToServerSelection() {
        compose.onNodeWithText("نسخه تلویزیون").assertExists()
        compose.mainClock.advanceTimeBy(3_000)
        compose.onNodeWithText("سرور مورد نظر خود را انتخاب کنید").assertExists()
        compose.onNodeWithText("خارج از ایران").performClick()
        compose.onNodeWithText("تأیید").performClick()
        compose.waitForIdle()
    }
}
