/*
 * Stand-in for androidx.activity.compose.BackHandler: while enabled, the hosting
 * ComponentActivity's back press calls onBack instead of finishing the activity.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val currentOnBack by rememberUpdatedState(onBack)
    val callback = remember { ComponentActivity.BackCallback(enabled) { currentOnBack() } }
    SideEffect { callback.isEnabled = enabled }
    // Without a ComponentActivity nothing handles back here; the library throws without a back
    // dispatcher owner.
    val activity = LocalContext.current as? ComponentActivity
    DisposableEffect(activity) {
        activity?.backCallbacks?.add(callback)
        onDispose { activity?.backCallbacks?.remove(callback) }
    }
}
