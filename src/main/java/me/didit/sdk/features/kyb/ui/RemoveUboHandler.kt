/*
 * Supplies a one-argument callback that forwards the person, the key-people list, the
 * removed-sections map and the invalid-party index to handleRemove, tagged with the UBO section.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import me.didit.sdk.features.kyb.components.PartySection
import me.didit.sdk.models.kyb.KybKeyPersonInput

internal class RemoveUboHandler(
  private val keyPeople: SnapshotStateList<KybKeyPersonInput>,
  private val removedPartySections: SnapshotStateMap<String, Set<PartySection>>,
  private val invalidPartyIndex: MutableState<Int>,
) : Function1<KybKeyPersonInput, Unit> {
  override fun invoke(person: KybKeyPersonInput) {
    // Only the section argument differs from the representative and shareholder removal handlers.
    handleRemove(
      keyPeople,
      removedPartySections,
      invalidPartyIndex,
      person,
      PartySection.UBO
    )
  }
}
