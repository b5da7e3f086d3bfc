/*
 * Supplies a one-argument callback that writes the given flag into the shared uboCannotIdentify
 * state.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState

internal class SetUboCannotIdentifyHandler(
  private val uboCannotIdentify: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
  override fun invoke(value: Boolean) {
    setUboCannotIdentify(
      uboCannotIdentify,
      value
    )
  }
}
