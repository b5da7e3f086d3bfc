/*
 * Adapts isCapturing to a (Boolean) -> Unit; invoke delegates to setCapturing, the same as
 * SetCapturingCallback does.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.runtime.MutableState

/**
 * Sets isCapturing state.
 */
internal class SetCapturingRetryCallback(
    private val isCapturing: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setCapturing(isCapturing, value)
    }
}
