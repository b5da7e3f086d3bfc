/*
 * Stand-in for Android Compose's LocalContext (androidx.compose.ui.platform), which the desktop
 * artifacts lack; setContent provides the hosting activity.
 */
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }
