/*
 * Stand-in for androidx.camera.core.UseCase (CameraX is an Android aar): the base of Preview,
 * ImageAnalysis and ImageCapture, bound to at most one camera session at a time.
 */
package androidx.camera.core

import androidx.camera.core.impl.CameraSession

/** Something a bound camera does: show a preview, analyse frames or take photos. */
abstract class UseCase internal constructor() {
    /** The session this use case is bound to, or null while unbound. */
    @Volatile
    internal var session: CameraSession? = null

    /** Called when the use case is bound to [session]. */
    internal open fun onBound() {}

    /** Called after the use case is unbound. */
    internal open fun onUnbound() {}
}
