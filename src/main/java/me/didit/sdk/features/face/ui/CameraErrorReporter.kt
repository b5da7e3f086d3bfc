package me.didit.sdk.features.face.ui

import me.didit.sdk.core.network.EventService
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep

/**
 * Camera error callback for reporting start exceptions.
 */
internal object CameraErrorReporter : (Exception) -> Unit {
    /**
     * Falls back to the exception's simple class name when the message is null. The full class
     * name is always sent in additionalDetails.
     */
    override fun invoke(error: Exception) {
        EventService.cameraErrorLog(
            error = "UNEXPECTED_CAMERA_ERROR",
            step = SessionEventStep.FACE_PASSIVE_LIVENESS,
            component = SessionEventComponent.FACE_CAMERA,
            errorDetails = error.message ?: error.javaClass.simpleName,
            additionalDetails = mapOf("exception_class" to error.javaClass.name, "source" to "CameraManager.setupAndStartSession")
        )
    }
}
