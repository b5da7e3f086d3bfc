/*
 * Stand-in for androidx.camera.core.Camera, CameraControl and CameraInfo (CameraX is an Android
 * aar): the members the SDK uses, the torch and whether there is a flash unit.
 */
package androidx.camera.core

/** A camera bound to a lifecycle, as returned by `bindToLifecycle`. */
interface Camera {
    /** Controls of the camera, such as the torch. */
    val cameraControl: CameraControl

    /** Fixed facts about the camera. */
    val cameraInfo: CameraInfo
}

/** Controls of a bound camera. */
interface CameraControl {
    /**
     * Turns the torch on or off. The stand-in returns nothing (CameraX returns a future that no
     * caller here reads); the torch goes off when the camera closes.
     */
    fun enableTorch(torch: Boolean)
}

/** Fixed facts about a camera. */
interface CameraInfo {
    /** Whether the camera has a flash unit, so the torch can be used. */
    fun hasFlashUnit(): Boolean
}
