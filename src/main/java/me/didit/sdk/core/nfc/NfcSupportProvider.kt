package me.didit.sdk.core.nfc

import android.content.Context

/**
 * Tells whether the device can read an NFC chip; implemented by the optional NFC module.
 */
interface NfcSupportProvider {
    /**
     * Called on a new provider instance for every hasDeviceNfcSupport check.
     */
    fun isAvailable(context: Context): Boolean
}
