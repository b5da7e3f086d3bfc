package me.didit.sdk

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import me.didit.sdk.ui.VerificationFlow

/**
 * The SDK's screen: shows the verification flow and finishes when it hands over its result.
 */
class VerificationActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The result reaches the host before finish(). deliverResult drops any later one, so a
            // repeated onComplete reaches the host only once.
            VerificationFlow(onComplete = { result ->
                DiditSdk.deliverResult(result)
                finish()
            })
        }
    }
}
