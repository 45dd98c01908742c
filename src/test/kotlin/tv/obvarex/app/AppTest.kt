package tv.obvarex.app

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import apistandin.ApiStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import tv.obvarex.app.data.local.ServerManager
import tv.obvarex.app.data.model.Region
import tv.obvarex.app.data.repository.AuthRepositoryImp
import tv.obvarex.app.view.MainActivity

/** Starts the app as Android would (manifest Application, Koin, MainActivity) against the API stand-in. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun startStandIn() = ApiStandIn.start()

    @After
    fun closeApp() {
        scenario?.close()
        stopKoin()
    }

    /** Runs [block] on the activity, on its thread. */
    fun activity(block: MainActivity.() -> Unit) {
        scenario!!.onActivity { it.block() }
        compose.waitForIdle()
    }

    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /** Signs in through the app's own repository, as the login screen does. */
    fun signIn(username: String, password: String) = runBlocking {
        val auth = koin<AuthRepositoryImp>()
        auth.saveSession(auth.login(username, password)!!.session!!)
    }

    /** Launches MainActivity with [region] stored (null: first run) and waits past the splash. */
    fun launch(region: Region? = Region.EU) {
        region?.let { koin<ServerManager>().setRegion(it) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.mainClock.advanceTimeBy(3_000)
    }

    /** Waits for a node matching [matcher], scrolling the screen's outer list to it when it is further down. */
    fun waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 15_000): SemanticsNodeInteraction {
        runCatching {
            waitUntil(timeoutMs) {
                has(matcher) || runCatching {
                    compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(matcher)
                }.isSuccess && has(matcher)
            }
        }.onFailure { println(compose.onRoot().printToString()); throw it }
        return compose.onAllNodes(matcher)[0]
    }

    /**
     * Waits for [condition]. The main looper's clock, which the player and the view models run on,
     * moves on a little at each look, as it would on a device.
     */
    fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) = compose.waitUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    fun has(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) =
        waitFor(hasText(text, substring), timeoutMs)

    fun shows(text: String, substring: Boolean = false) = has(hasText(text, substring))

    /** Presses [key] on the focused element, as the remote would. */
    @OptIn(ExperimentalTestApi::class)
    fun press(key: Key) {
        waitFor(isFocused()).performKeyInput { pressKey(key) }
        compose.waitForIdle()
    }

    /** Types into the screen's [field]th text field, then lets its debounce pass. */
    fun type(text: String, field: Int = 0) {
        waitFor(hasSetTextAction())
        compose.onAllNodes(hasSetTextAction())[field].performTextReplacement(text)
        passTime(500)
    }

    /** View models wait on the main looper, whose clock moves only when a test moves it. */
    fun passTime(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        compose.waitForIdle()
    }

    /**
     * Focuses, then clicks, the first clickable node that shows [text] or is labelled with it, on
     * screen or not, as the D-pad would.
     */
    fun click(text: String, substring: Boolean = false) {
        val node = waitFor(hasClickAction() and (hasText(text, substring) or hasContentDescription(text, substring)))
        runCatching { node.performSemanticsAction(SemanticsActions.RequestFocus) }
        node.performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }
}
