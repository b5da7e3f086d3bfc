/*
 * One-shot layout listener that defers the camera start until the PreviewView has been laid out.
 * It holds the same disposal flag and arguments as the effect that added it, and hands them to
 * CameraStarter on the first layout change.
 */
package me.didit.sdk.features.document.camera;

import androidx.camera.view.PreviewView;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref.BooleanRef;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class LayoutOnceListener implements View.OnLayoutChangeListener {
    final BooleanRef disposed;
    final CameraManager cameraManager;
    final LifecycleOwner lifecycleOwner;
    final PreviewView previewView;
    final Function1 onError;

    public LayoutOnceListener(BooleanRef disposed, CameraManager cameraManager,
                       LifecycleOwner lifecycleOwner, PreviewView previewView,
                       Function1 onError) {
        this.disposed = disposed;
        this.cameraManager = cameraManager;
        this.lifecycleOwner = lifecycleOwner;
        this.previewView = previewView;
        this.onError = onError;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removed before starting so later layout passes, such as resizes or rotations, don't
        // start the session again; the start itself still checks the disposal flag.
        view.removeOnLayoutChangeListener(this);
        CameraStarter.startCamera(disposed, cameraManager, lifecycleOwner, previewView, onError);
    }
}
