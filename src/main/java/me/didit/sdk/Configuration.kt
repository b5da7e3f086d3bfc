package me.didit.sdk

/**
 * How the verification screens behave for the host app.
 */
data class Configuration(
    val showCloseButton: Boolean = true,
    val showExitConfirmation: Boolean = true,
    val closeOnComplete: Boolean = false
) {
    companion object {
        /**
         * DEFAULT shows the close button and the exit confirmation, with closeOnComplete off.
         */
        val DEFAULT = Configuration()
    }
}
