/*
 * Hosts the active liveness page in a WebView and turns the page's JavaScript bridge messages into
 * coordinator calls. The URL is built once; without one, the coordinator gets an unknown error and
 * nothing is drawn. AndroidView's factory creates the WebView, which gives the page video capture
 * only. Every bridge message is posted to the main looper before dispatch, so coordinator calls
 * run on the main thread. A spinner covers the page while the coordinator's isWebViewReady flag is
 * false.
 */
package me.didit.sdk.features.face.webview

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.features.face.models.ActiveLivenessErrorCode
import me.didit.sdk.ui.theme.ThemeManager

/** The name the active liveness page calls the SDK by: `window.DiditSdkBridge.postMessage(json)`. */
internal const val ACTIVE_LIVENESS_BRIDGE = "DiditSdkBridge"

/**
 * Active liveness: the session's liveness page ([FaceCoordinator.buildActiveLivenessURL]) in a
 * WebView, with a spinner until the page says it is ready. The page's bridge events `ready`,
 * `completed`, `cancelled` and `error:<code>` go to the coordinator on the main thread.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
internal fun ActiveLivenessWebView(
    coordinator: FaceCoordinator,
    modifier: Modifier = Modifier
) {
    // remember keeps the URL across recompositions, such as the one isReady triggers, so it is not
    // built again.
    val url = remember { coordinator.buildActiveLivenessURL() }
    val isReady by coordinator.isWebViewReady.collectAsState()
    if (url == null) {
        // LaunchedEffect(Unit) reports the error once while this composable stays composed, not on
        // every recomposition.
        LaunchedEffect(Unit) { coordinator.handleActiveLivenessError(ActiveLivenessErrorCode.UNKNOWN.code, null) }
        return
    }
    Box(modifier = modifier.fillMaxSize()) {
        AndroidView(
            factory = { context ->
                val mainHandler = Handler(Looper.getMainLooper())
                WebView(context).apply {
                    // The page needs scripts for its bridge calls. Lifting the user-gesture rule
                    // lets its video play without a tap.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.mediaPlaybackRequiresUserGesture = false
                    // A plain WebViewClient keeps navigation inside this WebView instead of
                    // passing URLs to another app.
                    webViewClient = WebViewClient()
                    webChromeClient = object : WebChromeClient() {
                        // The page films the face: it gets the camera, which the app holds already.
                        override fun onPermissionRequest(request: PermissionRequest) {
                            // A request for video and audio gets video alone. A request without
                            // video is denied entirely.
                            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE in request.resources) {
                                request.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                            } else {
                                request.deny()
                            }
                        }
                    }
                    // Bridge calls come on a WebView thread.
                    addJavascriptInterface(
                        SdkBridgeInterface { event: String -> mainHandler.post { onBridgeEvent(coordinator, event) } },
                        ACTIVE_LIVENESS_BRIDGE
                    )
                    // The factory runs once per WebView, so the page is loaded once here.
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize()
        )
        // Drawn after the AndroidView inside the Box, so it lies on top and hides the page until
        // ready.
        if (!isReady) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(ThemeManager.background),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = ThemeManager.button1,
                    strokeWidth = 3.dp
                )
            }
        }
    }
}

private fun onBridgeEvent(coordinator: FaceCoordinator, event: String) {
    // Matching is exact and case-sensitive; anything else is only logged. "error:X" passes X as
    // the code. A bare "error" or "error:" passes an empty code, because substringAfter returns
    // its default when there is no colon.
    when {
        event == "ready" -> coordinator.onWebViewReady()
        event == "completed" -> coordinator.handleActiveLivenessComplete()
        event == "cancelled" -> coordinator.handleActiveLivenessCancelled()
        event == "error" || event.startsWith("error:") ->
            coordinator.handleActiveLivenessError(event.substringAfter(':', ""), null)
        else -> SdkLogger.w { "[ActiveLivenessWebView] Unknown bridge event: $event" }
    }
}
