/*
 * Checks every key person before submitting them. It clears the coordinator error and the invalid
 * index, then scans keyPeople in order for the first entry for which validatePartyInput returns a
 * reason. If one fails, it marks that index and shows a long toast with the person's name and the
 * reason. Otherwise it copies the list into a payload with the uboCannotIdentify flag and submits
 * it on the given scope.
 */
package me.didit.sdk.features.kyb.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.models.kyb.KybKeyPeopleSubmitPayload
import me.didit.sdk.models.kyb.KybKeyPersonInput

internal class SubmitKeyPeopleHandler(
  private val coordinator: KybCoordinator,
  private val keyPeople: SnapshotStateList<KybKeyPersonInput>,
  private val context: Context,
  private val scope: CoroutineScope,
  private val invalidPartyIndex: MutableState<Int>,
  private val uboCannotIdentify: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    coordinator.clearError()
    var firstInvalidIndex: Int = -1
    setInvalidPartyIndex(
      invalidPartyIndex,
      -1
    )
    // Find the first party that fails validation
    val iterator = keyPeople.iterator()
    var index: Int = 0
    // The index grows only past entries that pass, so it is the position of the first failure; if
    // entries 0 and 1 pass and entry 2 fails, the result is 2.
    while (iterator.hasNext()) {
      if (validatePartyInput(
          iterator.next()
        ) != null
      ) {
        firstInvalidIndex = index
        break
      } else {
        index++
      }
    }
    if (firstInvalidIndex >= 0) {
      setInvalidPartyIndex(
        invalidPartyIndex,
        firstInvalidIndex
      )
      val person: KybKeyPersonInput = keyPeople.get(firstInvalidIndex)
      val reason: String = (validatePartyInput(
        person
      ) ?: "")
      val name: String =
        (person.fullName ?: (person.companyName ?: "Untitled"))
      Toast.makeText(
        context,
        "$name: $reason",
        Toast.LENGTH_LONG
      )
        .show()
      // Returning here means nothing is submitted while any party fails validation.
      return
    }
    val payload: KybKeyPeopleSubmitPayload = KybKeyPeopleSubmitPayload(
      keyPeople.toList(),
      uboCannotIdentify = isUboCannotIdentify(uboCannotIdentify)
    )
    // The submit runs as a coroutine, so invoke returns before it finishes.
    scope.launch { coordinator.submitKeyPeople(payload) }
  }
}
