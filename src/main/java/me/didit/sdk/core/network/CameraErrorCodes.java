/*
 * String constants named for camera errors, each equal to its own field name, so comparing against
 * the literal or the constant gives the same result; the private constructor leaves INSTANCE as
 * the only object created here.
 */
package me.didit.sdk.core.network;

public final class CameraErrorCodes {

    public static final CameraErrorCodes INSTANCE = new CameraErrorCodes();

    public static final String PHOTO_BLOB_NULL = "PHOTO_BLOB_NULL";
    public static final String NO_PERMISSIONS_GIVEN = "NO_PERMISSIONS_GIVEN";
    public static final String CAMERA_TIMEOUT = "CAMERA_TIMEOUT";
    public static final String WORKER_SERVICE_ERROR = "WORKER_SERVICE_ERROR";
    public static final String UNEXPECTED_CAMERA_ERROR = "UNEXPECTED_CAMERA_ERROR";

    private CameraErrorCodes() {
    }
}
