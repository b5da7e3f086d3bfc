/*
 * Stand-in for androidx.core.content.ContextCompat (an aar Maven cannot use): the members the SDK
 * calls, on the platform API they wrap.
 */
package androidx.core.content

import android.content.Context

object ContextCompat {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
