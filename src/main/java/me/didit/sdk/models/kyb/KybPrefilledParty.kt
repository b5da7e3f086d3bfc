/*
 * Gives a prefilled party in a form that is easier to use: the companion's from copies each field
 * of the Gson-decoded raw record one to one, except that a missing roles list becomes an empty
 * one.
 */
package me.didit.sdk.models.kyb

/**
 * Unlike the raw form, roles is non-null here, so callers can loop over it without a null check,
 * while the other optional fields stay nullable.
 */
data class KybPrefilledParty(
    val source: String,
    val entityType: String,
    val fullName: String,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val companyName: String?,
    val registrationNumber: String?,
    val roles: List<String>,
    val role: String?,
    val position: String?,
    val ownershipMinShares: String?,
    val ownershipMaxShares: String?,
    val nationality: String?
) {
    companion object {
        /**
         * A raw roles of null yields emptyList(); a present list, even an empty one, is passed
         * through as the same list object rather than copied.
         */
        fun from(raw: KybPrefilledPartyRaw): KybPrefilledParty {
            return KybPrefilledParty(
                source = raw.source,
                entityType = raw.entityType,
                fullName = raw.fullName,
                firstName = raw.firstName,
                lastName = raw.lastName,
                email = raw.email,
                companyName = raw.companyName,
                registrationNumber = raw.registrationNumber,
                roles = raw.roles ?: emptyList(),
                role = raw.role,
                position = raw.position,
                ownershipMinShares = raw.ownershipMinShares,
                ownershipMaxShares = raw.ownershipMaxShares,
                nationality = raw.nationality
            )
        }
    }
}
