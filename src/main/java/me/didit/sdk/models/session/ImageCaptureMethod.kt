package me.didit.sdk.models.session

/**
 * How a document image may be taken: scanned with the camera or uploaded from the device.
 */
enum class ImageCaptureMethod(val value: String) {
    CAMERA_SCAN("camera_scan"),
    UPLOAD("upload");

    /**
     * Only a null list falls back to the camera; an empty list, or one of only unknown values,
     * gives an empty list.
     */
    companion object {
        /** Unknown values are dropped; a session that gives no list allows the camera only. */
        fun fromList(values: List<String>?): List<ImageCaptureMethod> =
            values?.mapNotNull { v -> entries.firstOrNull { it.value.equals(v, ignoreCase = true) } } ?: listOf(CAMERA_SCAN)
    }
}
