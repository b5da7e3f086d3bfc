/*
 * Callable object that hides an editor by clearing a shared Compose boolean state.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState

internal class HideEditorAction(
    private val showEditorState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showEditorState.value = false
    }
}
