/*
 * The NFC step's screen and the device's NFC check both come from an optional module that is
 * looked up by class name at run time. When that module is absent, a fallback screen is drawn and
 * NFC support reads as false. Render picks its renderer once for as long as it stays in the
 * composition and delegates to it. hasDeviceNfcSupport looks the provider up again on every call.
 */
package me.didit.sdk.core.nfc

import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.theme.ThemeManager

object NfcStepRegistry {
    /**
     * These names must match the module's classes exactly. If those classes are renamed or moved,
     * the lookup fails and the fallback is used.
     */
    private const val DEFAULT_RENDERER_CLASS = "me.didit.sdk.features.nfc.DefaultNfcStepRenderer"
    private const val DEFAULT_SUPPORT_PROVIDER_CLASS = "me.didit.sdk.features.nfc.DefaultNfcSupportProvider"

    // The NFC module is optional and is loaded by class name when present.
    private fun loadRenderer(): NfcStepRenderer? {
        try {
            val ctor = Class.forName(DEFAULT_RENDERER_CLASS).getDeclaredConstructor()
            // Lets a non-public no-argument constructor be called, so the module's classes need
            // not expose a public one.
            ctor.isAccessible = true
            // The safe cast gives null when the class exists but does not implement
            // NfcStepRenderer, which ends in the fallback just as a missing module does.
            return ctor.newInstance() as? NfcStepRenderer
        } catch (e: ClassNotFoundException) {
            if (SdkLogger.isEnabled) {
                Log.w("DiditSDK", "[NfcStepRegistry] NFC module is not present")
            }
        } catch (e: Exception) {
            // Any other failure, such as the constructor throwing, is logged as an error rather
            // than a warning, and also ends in the fallback.
            if (SdkLogger.isEnabled) {
                Log.e("DiditSDK", "[NfcStepRegistry] Failed to load NFC module: " + e.message)
            }
        }
        return null
    }

    private fun loadSupportProvider(): NfcSupportProvider? {
        return try {
            val ctor = Class.forName(DEFAULT_SUPPORT_PROVIDER_CLASS).getDeclaredConstructor()
            ctor.isAccessible = true
            ctor.newInstance() as? NfcSupportProvider
        } catch (e: ClassNotFoundException) {
            // A missing provider is silent here, unlike a missing renderer, because
            // hasDeviceNfcSupport may be called often.
            null
        } catch (e: Exception) {
            if (SdkLogger.isEnabled) {
                Log.e("DiditSDK", "[NfcStepRegistry] Failed to load NFC support provider: " + e.message)
            }
            null
        }
    }

    @Composable
    fun Render(
        currentFeatureIndex: Int,
        totalFeatures: Int,
        onClose: (() -> Unit)?,
        onComplete: (SessionCurrentStep) -> Unit
    ) {
        // remember keeps the chosen renderer while Render stays in the composition, so the lookup
        // does not rerun on each recomposition.
        val renderer = remember { loadRenderer() ?: CoreOnlyNfcRenderer }
        renderer.Render(currentFeatureIndex, totalFeatures, onClose, onComplete)
    }

    fun hasDeviceNfcSupport(context: Context): Boolean {
        // No provider, or one that cannot be loaded, reads as no NFC support.
        return loadSupportProvider()?.isAvailable(context) ?: false
    }
}

/**
 * Shown when this SDK build has no NFC module: it never completes the step.
 */
private object CoreOnlyNfcRenderer : NfcStepRenderer {
    @Composable
    override fun Render(
        currentFeatureIndex: Int,
        totalFeatures: Int,
        onClose: (() -> Unit)?,
        onComplete: (SessionCurrentStep) -> Unit
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(ThemeManager.background)
                .padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.nfc_not_supported_title),
                color = ThemeManager.onBackground,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineSmall
            )
            Text(
                text = "This SDK build does not include NFC passport reading. Use the full Acme SDK artifact for workflows that require NFC.",
                modifier = Modifier.padding(top = 16.dp),
                color = ThemeManager.onBackground.copy(alpha = 0.7f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
            // With a null onClose this screen shows no button at all.
            if (onClose != null) {
                Button(
                    onClick = onClose,
                    modifier = Modifier.padding(top = 24.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ThemeManager.button1,
                        contentColor = ThemeManager.buttonText1
                    )
                ) {
                    Text(stringResource(R.string.common_close))
                }
            }
        }
    }
}
