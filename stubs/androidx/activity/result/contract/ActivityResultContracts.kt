/*
 * Stand-in for androidx.activity.result.contract (an aar Maven cannot use): the contracts the SDK
 * launches. A permission is answered from the app's granted permissions (what Robolectric grants);
 * the pickers are activities started for a result.
 */
package androidx.activity.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.result.PickVisualMediaRequest

abstract class ActivityResultContract<I, O> {
    abstract fun createIntent(context: Context, input: I): Intent
    abstract fun parseResult(resultCode: Int, intent: Intent?): O
    open fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? = null

    class SynchronousResult<T>(val value: T)
}

object ActivityResultContracts {
    class RequestPermission : ActivityResultContract<String, Boolean>() {
        override fun createIntent(context: Context, input: String): Intent =
            Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("permissions", arrayOf(input))

        /**
         * An OK result alone counts as granted here; the library also checks the intent's grant
         * results.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Boolean = resultCode == Activity.RESULT_OK

        /** No permission dialog here: the app's current grant is the user's answer. */
        override fun getSynchronousResult(context: Context, input: String): SynchronousResult<Boolean> =
            SynchronousResult(context.checkSelfPermission(input) == PackageManager.PERMISSION_GRANTED)
    }

    class PickVisualMedia : ActivityResultContract<PickVisualMediaRequest, Uri?>() {
        /**
         * The library uses the system photo picker where present, else ACTION_OPEN_DOCUMENT, not
         * ACTION_GET_CONTENT.
         */
        override fun createIntent(context: Context, input: PickVisualMediaRequest): Intent =
            Intent(Intent.ACTION_GET_CONTENT).setType(input.mediaType.mimeType)

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
            intent?.data?.takeIf { resultCode == Activity.RESULT_OK }

        sealed class VisualMediaType(val mimeType: String)
        object ImageOnly : VisualMediaType("image/*")
    }

    class OpenDocument : ActivityResultContract<Array<String>, Uri?>() {
        override fun createIntent(context: Context, input: Array<String>): Intent =
            Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, input)

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
            intent?.data?.takeIf { resultCode == Activity.RESULT_OK }
    }

    class GetContent : ActivityResultContract<String, Uri?>() {
        /**
         * Unlike the library's contract, this adds no CATEGORY_OPENABLE.
         */
        override fun createIntent(context: Context, input: String): Intent =
            Intent(Intent.ACTION_GET_CONTENT).setType(input)

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
            intent?.data?.takeIf { resultCode == Activity.RESULT_OK }
    }
}
