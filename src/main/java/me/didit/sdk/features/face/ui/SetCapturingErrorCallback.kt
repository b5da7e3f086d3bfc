/*
 * Forwards each value to setCapturing, so it updates the shared isCapturing state exactly as
 * SetCapturingCallback does.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.runtime.MutableState

/**
 * Sets isCapturing state.
 */
internal class SetCapturingErrorCallback(
    private val isCapturing: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setCapturing(isCapturing, value)
    }
}
