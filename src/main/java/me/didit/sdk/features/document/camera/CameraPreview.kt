package me.didit.sdk.features.document.camera

import androidx.camera.view.PreviewView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.ViewCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlin.jvm.internal.Ref

/**
 * Camera preview composable with session lifecycle management.
 *
 * Uses DisposableEffect to start the camera session once the preview is laid out
 * and to stop it when the composable leaves the tree. When [onError] is not given, camera
 * failures are silently dropped.
 */
@Composable
fun CameraPreview(
    cameraManager: CameraManager,
    modifier: Modifier = Modifier,
    @Suppress("UNCHECKED_CAST")
    onError: (Exception) -> Unit = IgnoreErrors.INSTANCE as (Exception) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The PreviewView is created once per composition and remembered, so recomposition reuses
    // the same view that the camera session is bound to.
    val previewView = remember {
        PreviewView(context).apply {
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
            scaleType = PreviewView.ScaleType.FILL_CENTER
        }
    }

    // Keyed on the lifecycle owner only: a new owner disposes the old session and starts a new
    // one, while a changed cameraManager or onError does not restart it.
    DisposableEffect(lifecycleOwner) {
        // Shared flag between the start path and the disposer; it lets a deferred start
        // notice that the effect has already been torn down.
        val disposed = Ref.BooleanRef()

        // A zero-sized view has not been measured yet, so starting is deferred until
        // layout unless the view reports that layout is already complete.
        if (previewView.width <= 0 || previewView.height <= 0) {
            // A pending layout means the size may still change, so the start waits for the
            // next layout pass instead of using the current bounds.
            if (!ViewCompat.isLaidOut(previewView) || previewView.isLayoutRequested) {
                previewView.addOnLayoutChangeListener(
                    LayoutOnceListener(disposed, cameraManager, lifecycleOwner, previewView, onError),
                )
            } else {
                CameraStarter.startCamera(disposed, cameraManager, lifecycleOwner, previewView, onError)
            }
        } else {
            CameraStarter.startCamera(disposed, cameraManager, lifecycleOwner, previewView, onError)
        }
        // Returned on every path, so leaving the tree always sets the flag and stops the
        // session even if the deferred start never ran.
        SessionDisposable(disposed, cameraManager)
    }

    // The factory hands back the remembered view instead of building a new one, keeping the
    // effect and the AndroidView on the same instance.
    AndroidView(factory = { previewView }, modifier = modifier)
}
