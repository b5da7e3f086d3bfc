/*
 * Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (CameraX is an Android aar, and a
 * camera is a device): binds use cases to the stand-in camera of a lens for a lifecycle owner.
 * The instance is had through awaitInstance; CameraX's getInstance returns a Guava future, and
 * Guava is not on this build's class path.
 */
package androidx.camera.lifecycle

import android.content.Context
import android.os.Looper
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.camera.core.impl.CameraSession
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/** The process-wide camera provider. Binding and unbinding happen on the main thread. */
class ProcessCameraProvider private constructor() {
    private val sessions = mutableListOf<CameraSession>()

    /**
     * Binds [useCases] to the camera [cameraSelector] chooses, for [lifecycleOwner]: the camera is
     * open while the owner is at least STARTED, and the use cases are unbound when it is destroyed.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera {
        checkMainThread()
        require(lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            "Trying to create use case mediator with destroyed lifecycle."
        }
        val existing = sessions.firstOrNull {
            it.lifecycleOwner === lifecycleOwner && it.lensFacing == cameraSelector.lensFacing
        }
        for (useCase in useCases) {
            val boundTo = useCase.session
            require(boundTo == null || boundTo === existing) { "Use case $useCase already bound to a different lifecycle." }
        }
        val session = existing ?: CameraSession(lifecycleOwner, cameraSelector.lensFacing) { sessions.remove(it) }
        useCases.filter { it.session == null }.forEach(session::attach)
        if (existing == null) {
            sessions += session
            // After attaching, so the first frames of an already started owner reach every use case.
            session.begin()
        }
        return session
    }

    /** Unbinds [useCases]; a camera left without use cases closes. */
    fun unbind(vararg useCases: UseCase) {
        checkMainThread()
        useCases.forEach { it.session?.detach(it) }
    }

    private fun checkMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }
    }

    companion object {
        /**
         * The context is ignored here, unlike CameraX, which initializes itself from it.
         */
        private val instance by lazy { ProcessCameraProvider() }

        /** The provider of this process. */
        @Suppress("UNUSED_PARAMETER", "RedundantSuspendModifier")
        suspend fun awaitInstance(context: Context): ProcessCameraProvider = instance
    }
}
