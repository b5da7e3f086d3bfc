package me.didit.sdk.features.face.models

/**
 * Why active liveness stopped, as the liveness page names it in its `error:<code>` bridge event.
 */
enum class ActiveLivenessErrorCode(val code: String) {
    /**
     * from() compares against these strings; changing one changes which bridge codes are
     * recognised.
     */
    CAMERA_PERMISSION_DENIED("camera_permission_denied"),
    VERIFICATION_FAILED("verification_failed"),
    UNKNOWN("unknown");

    /**
     * The match ignores case, so "Camera_Permission_Denied" gives CAMERA_PERMISSION_DENIED.
     */
    companion object {
        /** An empty or unknown code reads as [UNKNOWN]. */
        fun from(code: String): ActiveLivenessErrorCode =
            entries.firstOrNull { it.code.equals(code, ignoreCase = true) } ?: UNKNOWN
    }
}
