/*
 * Disposal result of the camera preview effect: it marks that effect run as disposed and stops the
 * session.
 */
package me.didit.sdk.features.document.camera;

import kotlin.jvm.internal.Ref.BooleanRef;

import androidx.compose.runtime.DisposableEffectResult;

public final class SessionDisposable implements DisposableEffectResult {
    final BooleanRef disposed;
    final CameraManager cameraManager;

    public SessionDisposable(BooleanRef disposed, CameraManager cameraManager) {
        this.disposed = disposed;
        this.cameraManager = cameraManager;
    }

    @Override
    public void dispose() {
        // Set before stopping so that a pending layout listener for this run won't start the
        // session again afterwards.
        disposed.element = true;
        cameraManager.stopSession();
    }
}
