/*
 * Stand-in for androidx.camera.core.CameraSelector (CameraX is an Android aar): the two default
 * selectors, by lens facing.
 */
package androidx.camera.core

/** Chooses a camera by the way its lens faces. */
class CameraSelector private constructor(internal val lensFacing: Int) {
    companion object {
        /** A front-facing lens. */
        const val LENS_FACING_FRONT = 0

        /** A back-facing lens. */
        const val LENS_FACING_BACK = 1

        /** The default back camera. */
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)

        /** The default front camera. */
        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)
    }
}
