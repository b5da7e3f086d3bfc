package me.didit.sdk.features.kyb.components

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.SoftwareKeyboardController

// Tap handler that clears focus and hides the software keyboard.
private class DismissKeyboardAction(
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
) : (Offset) -> Unit {
    /**
     * The offset is ignored; any tap dismisses the keyboard.
     */
    override fun invoke(offset: Offset) {
        // Clearing focus first stops a focused field from reopening the keyboard after it is
        // hidden.
        focusManager.clearFocus()
        keyboardController?.hide()
    }
}
