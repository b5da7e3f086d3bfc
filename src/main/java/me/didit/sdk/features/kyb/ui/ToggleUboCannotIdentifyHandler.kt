/*
 * Supplies a no-argument callback that flips the shared uboCannotIdentify state by writing back
 * the opposite of its current value.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState

internal class ToggleUboCannotIdentifyHandler(
  private val uboCannotIdentify: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    setUboCannotIdentify(
      uboCannotIdentify,
      !isUboCannotIdentify(
        uboCannotIdentify
      )
    )
  }
}
