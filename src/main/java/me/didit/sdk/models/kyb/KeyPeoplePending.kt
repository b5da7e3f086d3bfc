package me.didit.sdk.models.kyb

/**
 * App-facing form of KeyPeoplePendingRaw: a party that still has to verify itself.
 */
data class KeyPeoplePending(
    val name: String,
    val status: String,
    val entityType: String?,
    val role: String?,
    val position: String?,
    val nationality: String?,
    val ownershipPercent: Double?,
    val verificationLink: String?,
    val subFlow: String?
) {
    /**
     * Only name and status get defaults; every other field passes through unchanged, null
     * included, and ownershipPercent is not range-checked.
     */
    companion object {
        /** A missing name reads as empty and a missing status as "pending". */
        fun from(raw: KeyPeoplePendingRaw): KeyPeoplePending = KeyPeoplePending(
            name = raw.name ?: "",
            status = raw.status ?: "pending",
            entityType = raw.entityType,
            role = raw.role,
            position = raw.position,
            nationality = raw.nationality,
            ownershipPercent = raw.ownershipPercent,
            verificationLink = raw.verificationLink,
            subFlow = raw.subFlow
        )
    }
}
