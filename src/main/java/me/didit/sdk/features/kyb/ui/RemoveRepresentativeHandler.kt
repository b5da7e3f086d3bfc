package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import me.didit.sdk.features.kyb.components.PartySection
import me.didit.sdk.models.kyb.KybKeyPersonInput

/**
 * Removes a person from the representative section; the shared removal logic receives the section,
 * list, removed-sections map and invalid index.
 */
internal class RemoveRepresentativeHandler(
  private val keyPeople: SnapshotStateList<KybKeyPersonInput>,
  private val removedPartySections: SnapshotStateMap<String, Set<PartySection>>,
  private val invalidPartyIndex: MutableState<Int>,
) : Function1<KybKeyPersonInput, Unit> {
  override fun invoke(person: KybKeyPersonInput) {
    // The section tag tells handleRemove which party role this removal belongs to.
    handleRemove(
      keyPeople,
      removedPartySections,
      invalidPartyIndex,
      person,
      PartySection.REPRESENTATIVE
    )
  }
}
