/*
 * Supplies a no-argument callback that passes the shared editing index, editor section and editor
 * visibility states to openAddEditor with the representative section.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.features.kyb.components.PartySection

internal class AddRepresentativeHandler(
  private val editingIndex: MutableState<Int>,
  private val editorSection: MutableState<PartySection>,
  private val showEditor: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    openAddEditor(
      editingIndex,
      editorSection,
      showEditor,
      PartySection.REPRESENTATIVE
    )
  }
}
