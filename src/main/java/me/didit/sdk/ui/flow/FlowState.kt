package me.didit.sdk.ui.flow

import me.didit.sdk.models.session.SessionCurrentStep

/**
 * What the verification flow shows.
 */
sealed class FlowState {
    object Start : FlowState()
    object ResubmitInfo : FlowState()
    object Done : FlowState()
    object Error : FlowState()

    /** A step's screen; counter tells two entries of the same step apart. */
    data class Step(val step: SessionCurrentStep, val counter: Int) : FlowState()

    /** The screen shown before a repeated run of a feature. */
    data class Transition(val step: SessionCurrentStep, val instanceNumber: Int) : FlowState()
}
