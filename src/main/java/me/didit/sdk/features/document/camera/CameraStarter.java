/*
 * Gates the start of a camera session on a shared disposal flag, so both immediate and
 * layout-deferred starts go through one check before calling setupAndStartSession.
 */
package me.didit.sdk.features.document.camera;

import androidx.camera.view.PreviewView;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref.BooleanRef;

import androidx.lifecycle.LifecycleOwner;

final class CameraStarter {

    private CameraStarter() {
    }

    /**
     * Starts the camera session unless the owning effect has already been disposed.
     */
    static void startCamera(BooleanRef disposed, CameraManager cameraManager, LifecycleOwner lifecycleOwner,
                            PreviewView previewView, Function1 onError) {
        // Set by SessionDisposable once the effect is disposed; a late layout callback then leaves
        // the camera untouched.
        if (disposed.element) {
            return;
        }
        cameraManager.setupAndStartSession(lifecycleOwner, previewView, onError);
    }
}
