/*
 * Stand-in for androidx.activity.ComponentActivity (an aar that Maven cannot put on a class path):
 * an Activity that is a LifecycleOwner and ViewModelStoreOwner, takes back presses for
 * BackHandler, and holds the offscreen Compose scene that setContent makes.
 */
package androidx.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.OffscreenScene
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class ComponentActivity : Activity(), LifecycleOwner, ViewModelStoreOwner {
    private val registry = LifecycleRegistry.createUnsafe(this)
    private val store = ViewModelStore()

    /** Back handlers in the order they were added; the last enabled one takes a back press. */
    internal val backCallbacks = mutableListOf<BackCallback>()

    /** Activity-result callbacks of the launchers, by request code. */
    private val resultCallbacks = mutableMapOf<Int, (Int, Intent?) -> Unit>()
    /**
     * Request codes count up from this fixed value, one per launcher; the library's
     * ActivityResultRegistry picks random request codes instead.
     */
    private var nextRequestCode = 0xD1D0

    /** The composition that setContent hosts; null before setContent. */
    var offscreenScene: OffscreenScene? = null
        internal set

    override val lifecycle: Lifecycle get() = registry
    override val viewModelStore: ViewModelStore get() = store

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        offscreenScene?.close()
        if (!isChangingConfigurations) store.clear()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Android")
    override fun onBackPressed() {
        val callback = backCallbacks.lastOrNull { it.isEnabled }
        if (callback != null) callback.onBack() else @Suppress("DEPRECATION") super.onBackPressed()
    }

    internal fun registerForResult(callback: (Int, Intent?) -> Unit): Int {
        val requestCode = nextRequestCode++
        resultCallbacks[requestCode] = callback
        return requestCode
    }

    internal fun unregisterForResult(requestCode: Int) {
        resultCallbacks.remove(requestCode)
    }

    @Deprecated("Deprecated in Android")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        resultCallbacks[requestCode]?.invoke(resultCode, data)
            ?: @Suppress("DEPRECATION") super.onActivityResult(requestCode, resultCode, data)
    }

    internal class BackCallback(var isEnabled: Boolean, val onBack: () -> Unit)
}
