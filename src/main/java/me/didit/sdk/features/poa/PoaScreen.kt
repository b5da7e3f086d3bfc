package me.didit.sdk.features.poa

/** The screens of the proof-of-address step, in their order. */
enum class PoaScreen {
    /**
     * canGoBack and back() assume UPLOAD is the only screen after SELECT.
     */
    SELECT,
    UPLOAD
}
