/*
 * Stand-in for androidx.core.view.ViewCompat (androidx.core is an Android aar): only isLaidOut,
 * which the camera preview calls.
 */
package androidx.core.view

import android.view.View

/** Helpers for android.view.View across API levels. */
object ViewCompat {
    /** Whether [view] has been through at least one layout since it was last attached or detached. */
    @JvmStatic
    fun isLaidOut(view: View): Boolean = view.isLaidOut
}
