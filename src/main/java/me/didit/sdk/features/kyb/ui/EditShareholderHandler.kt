package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import me.didit.sdk.features.kyb.components.PartySection
import me.didit.sdk.models.kyb.KybKeyPersonInput

/**
 * Edit callback identical to the UBO edit handler; clears the invalid highlight, then opens the
 * editor at the person's index.
 */
internal class EditShareholderHandler(
  private val invalidPartyIndex: MutableState<Int>,
  private val keyPeople: SnapshotStateList<KybKeyPersonInput>,
  private val editingIndex: MutableState<Int>,
  private val editorSection: MutableState<PartySection>,
  private val showEditor: MutableState<Boolean>,
) : Function1<KybKeyPersonInput, Unit> {
  /**
   * As a Function1, this can be handed directly to any (KybKeyPersonInput) -> Unit callback
   * parameter.
   */
  override fun invoke(person: KybKeyPersonInput) {
    // Clear the flagged party before editing so a stale highlight does not remain.
    setInvalidPartyIndex(
      invalidPartyIndex,
      -1
    )
    // indexOfParty runs on every call, against the keyPeople list held here as it stands at that
    // call.
    openEditEditor(
      keyPeople,
      editingIndex,
      editorSection,
      showEditor,
      indexOfParty(
        keyPeople,
        person
      )
    )
  }
}
