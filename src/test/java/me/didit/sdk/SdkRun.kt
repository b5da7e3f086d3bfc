package me.didit.sdk

import android.app.Application
import android.os.Looper
import java.time.Duration
import androidx.activity.compose.OffscreenScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.ui.flow.VerificationCoordinator
import me.didit.stubserver.StubApiServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * One verification started as a host app starts it, against the stand-in API server: Robolectric
 * plays Android's part (it launches the activity the SDK asks for and runs the main looper).
 */
class SdkRun(val server: StubApiServer) {
    val app: Application = RuntimeEnvironment.getApplication()
    val results = mutableListOf<VerificationResult>()
    lateinit var controller: ActivityController<VerificationActivity>

    init {
        // Set in init, before any start call, so every API call the SDK makes goes to the stub
        // server.
        System.setProperty(ApiConfig.BASE_URL_PROPERTY, server.baseUrl)
    }

    val activity: VerificationActivity get() = controller.get()
    val scene: OffscreenScene get() = activity.offscreenScene!!
    val coordinator: VerificationCoordinator
        get() = ViewModelProvider.create(activity)[VerificationCoordinator::class]

    fun startWorkflow(workflowId: String, configuration: Configuration = Configuration.DEFAULT): SdkRun {
        DiditSdk.startVerificationWithWorkflow(app, workflowId, configuration = configuration) { results += it }
        return openStartedActivity()
    }

    fun startToken(token: String, configuration: Configuration = Configuration.DEFAULT): SdkRun {
        DiditSdk.startVerification(app, token, configuration = configuration) { results += it }
        return openStartedActivity()
    }

    /** Android's part: once the SDK asks for its activity, create and show it. */
    fun openStartedActivity(): SdkRun {
        // The SDK starts its activity from the application; Robolectric only records that intent,
        // so the activity is built and brought up to resumed here.
        val intent = waitFor("the SDK to start its activity") { shadowOf(app).nextStartedActivity }
        controller = Robolectric.buildActivity(VerificationActivity::class.java, intent).setup()
        return this
    }

    /** Runs the main looper and draws frames until [condition] gives a value. */
    fun <T : Any> waitFor(what: String, timeoutMs: Long = 15_000, condition: () -> T?): T {
        // The timeout is measured in wall-clock time, not looper time.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // The main looper's clock moves with real time, so delays on the main thread run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Drawing a frame lets Compose recompose and refresh its semantics tree. Before the
            // activity exists, as while waiting for it to start, there is nothing to draw.
            if (::controller.isInitialized) activity.offscreenScene?.renderPng()
            condition()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            // Gives the server and the network threads real time to respond between passes.
            Thread.sleep(20)
        }
    }

    /** Waits until [text] is on screen. */
    fun awaitText(text: String) {
        waitFor("\"$text\" on screen") { scene.texts().takeIf { text in it } }
    }

    fun click(text: String) {
        awaitText(text)
        scene.clickText(text)
        // A single pass, so the click's effects are drawn before the caller checks the screen.
        waitFor("the click to settle") { true }
    }

    /** Presses the manual shutter once the camera shows it. */
    fun shutter() {
        // The shutter is the only clickable node on the camera screen with neither a label nor a
        // role.
        val isShutter = { node: SemanticsNode ->
            node.config.getOrNull(SemanticsActions.OnClick) != null && scene.labels(node).isEmpty() &&
                node.config.getOrNull(SemanticsProperties.Role) == null
        }
        waitFor("the shutter") { scene.nodes().firstOrNull(isShutter) }
        scene.click(isShutter)
    }

    fun assertShown(vararg texts: String) {
        val shown = scene.texts()
        texts.forEach { assertTrue("\"$it\" not in $shown", it in shown) }
    }
}
