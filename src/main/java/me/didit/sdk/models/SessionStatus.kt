package me.didit.sdk.models

/**
 * Status of a session as the API spells it.
 */
enum class SessionStatus(val jsonValue: String) {
    NOT_STARTED("Not Started"),
    IN_PROGRESS("In Progress"),
    IN_REVIEW("In Review"),
    AWAITING_USER("Awaiting User"),
    RESUBMITTED("Resubmitted"),
    APPROVED("Approved"),
    DECLINED("Declined"),
    ABANDONED("Abandoned"),
    EXPIRED("Expired");

    /**
     * EXPIRED is checked on its own; isFinal does not include it.
     */
    val isExpired: Boolean get() = this == EXPIRED

    /** A decision has been made or the session can no longer move on. */
    val isFinal: Boolean get() = this == APPROVED || this == DECLINED || this == IN_REVIEW || this == ABANDONED

    companion object {
        /**
         * Matches jsonValue or the constant name in any case: "in review" and "IN_REVIEW" both
         * give IN_REVIEW; anything else gives null.
         */
        fun fromJsonValue(value: String): SessionStatus? =
            entries.firstOrNull { it.jsonValue.equals(value, ignoreCase = true) || it.name.equals(value, ignoreCase = true) }
    }
}
