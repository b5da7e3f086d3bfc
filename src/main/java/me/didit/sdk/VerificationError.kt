package me.didit.sdk

/**
 * Why a verification could not run.
 */
sealed class VerificationError(val message: String?) {
    /** The session could not be created or read from the API. */
    class SessionUnavailable(message: String?) : VerificationError(message)
    /**
     * A single shared instance whose message is fixed, so a check with `is` is enough.
     */
    object CameraAccessDenied : VerificationError("Camera access denied")
}
