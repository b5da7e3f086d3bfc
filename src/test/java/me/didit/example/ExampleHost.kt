package me.didit.example

import java.io.File
import me.didit.sdk.DiditSdk
import me.didit.sdk.SdkRun
import me.didit.stubserver.StubApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A host app's use of the SDK, run under Robolectric against the stand-in API server (the README's
 * start command): it starts a verification for a workflow and saves the screen the SDK shows.
 * Not part of the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun startVerification() {
        val workflow = System.getProperty("workflow", "kyc-branded")
        val server = StubApiServer.start()
        try {
            val android = SdkRun(server)

            // The host's part.
            DiditSdk.startVerificationWithWorkflow(android.app, workflow) { result ->
                println("Verification result: $result")
            }

            android.openStartedActivity()
            android.waitFor("the first screen") { android.scene.texts().takeIf { it.isNotEmpty() } }
            val png = File("target/screens/$workflow.png")
            android.scene.savePng(png)
            println("Screen shown: ${android.scene.texts()}")
            println("Saved ${png.absolutePath}")
        } finally {
            server.stop()
        }
    }
}
