/*
 * Forwards each value to setShowManualButton, so it updates showManualButton exactly as
 * SetManualButtonCallback does.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.runtime.MutableState

/**
 * Sets showManualButton state.
 */
internal class SetManualButtonErrorCallback(
    private val showManualButton: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setShowManualButton(showManualButton, value)
    }
}
