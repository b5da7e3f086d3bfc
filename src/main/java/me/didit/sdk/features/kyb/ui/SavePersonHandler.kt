/*
 * Stores the person that the editor returns and then hides the editor, whether the person was
 * added or changed.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import me.didit.sdk.models.kyb.KybKeyPersonInput

internal class SavePersonHandler(
  private val keyPeople: SnapshotStateList<KybKeyPersonInput>,
  private val editingIndex: MutableState<Int>,
  private val showEditor: MutableState<Boolean>,
) : Function1<KybKeyPersonInput, Unit> {
  override fun invoke(person: KybKeyPersonInput) {
    // A non-negative index replaces that entry in place, so 2 overwrites the third person; a
    // negative index such as -1 appends the person at the end instead.
    if (getEditingIndex(
        editingIndex
      ) >= 0
    ) {
      keyPeople.set(
        getEditingIndex(
          editingIndex
        ),
        person
      )
    } else {
      keyPeople.add(person)
    }
    setShowEditor(
      showEditor,
      false
    )
  }
}
