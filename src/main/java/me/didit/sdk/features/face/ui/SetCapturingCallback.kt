/*
 * Writes the capturing flag into Compose state, either directly or through a (Boolean) -> Unit
 * wrapper such as the setIsCapturing that capturePhoto receives.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.runtime.MutableState

/**
 * Sets isCapturing state.
 */
internal fun setCapturing(isCapturing: MutableState<Boolean>, value: Boolean) {
    isCapturing.value = value
}

internal class SetCapturingCallback(
    private val isCapturing: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setCapturing(isCapturing, value)
    }
}
