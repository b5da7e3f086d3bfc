/*
 * Stores whether the manual button is shown in Compose state, and the wrapper class lets that
 * write be passed around as a (Boolean) -> Unit.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.runtime.MutableState

/**
 * Sets showManualButton state.
 */
internal fun setShowManualButton(showManualButton: MutableState<Boolean>, value: Boolean) {
    showManualButton.value = value
}

internal class SetManualButtonCallback(
    private val showManualButton: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setShowManualButton(showManualButton, value)
    }
}
