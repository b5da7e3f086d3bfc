/*
 * Stand-in for androidx.activity.result.ActivityResultLauncher and PickVisualMediaRequest (aars
 * Maven cannot use): a launcher starts the contract's activity for a result through its
 * ComponentActivity and hands the parsed result to its callback.
 */
package androidx.activity.result

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

class ActivityResultLauncher<I, O> internal constructor(
    private val activity: ComponentActivity,
    private val contract: ActivityResultContract<I, O>,
    private val onResult: (O) -> Unit
) {
    private val requestCode = activity.registerForResult { resultCode, data ->
        onResult(contract.parseResult(resultCode, data))
    }

    /** Answers at once when the contract can (a permission already decided), else starts the activity. */
    fun launch(input: I) {
        val immediate = contract.getSynchronousResult(activity, input)
        if (immediate != null) {
            // onResult runs before launch returns; the library posts a synchronous result to the
            // main thread.
            onResult(immediate.value)
        } else {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(contract.createIntent(activity, input), requestCode)
        }
    }

    fun unregister() = activity.unregisterForResult(requestCode)
}

/** What the photo picker is asked to show. */
class PickVisualMediaRequest(val mediaType: ActivityResultContracts.PickVisualMedia.VisualMediaType)
