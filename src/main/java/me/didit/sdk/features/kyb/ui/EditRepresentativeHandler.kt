/*
 * Supplies a one-argument callback for a chosen person: it resets the shared invalid-party index,
 * then calls openEditEditor with the shared states and the person's position that indexOfParty
 * finds in keyPeople.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import me.didit.sdk.features.kyb.components.PartySection
import me.didit.sdk.models.kyb.KybKeyPersonInput

internal class EditRepresentativeHandler(
  private val invalidPartyIndex: MutableState<Int>,
  private val keyPeople: SnapshotStateList<KybKeyPersonInput>,
  private val editingIndex: MutableState<Int>,
  private val editorSection: MutableState<PartySection>,
  private val showEditor: MutableState<Boolean>,
) : Function1<KybKeyPersonInput, Unit> {
  override fun invoke(person: KybKeyPersonInput) {
    // Writing -1 means no party is marked invalid, the same value the submit handler uses when
    // nothing fails.
    setInvalidPartyIndex(
      invalidPartyIndex,
      -1
    )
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
