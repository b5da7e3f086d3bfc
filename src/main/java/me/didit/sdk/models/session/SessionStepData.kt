/*
 * Turns a raw session-step payload into one immutable, typed snapshot and lets callers derive
 * changed snapshots from it. The companion's `from` is the only place raw values are parsed: it
 * splits the feature string, converts nested raw objects through their own `from` helpers and
 * fills defaults for missing flags. Every `withUpdated…` method goes through the data class
 * `copy`, so it returns a new instance with only the named fields replaced and leaves the receiver
 * unchanged. Callers must keep and use the returned value, because discarding it loses the update.
 */
package me.didit.sdk.models.session

import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.SessionStatus
import me.didit.sdk.models.kyb.KeyPeoplePending
import me.didit.sdk.models.kyb.KybCompanySummaryRaw
import me.didit.sdk.models.kyb.KybDocSubtypeConfigRaw
import me.didit.sdk.models.kyb.KybPrefilledParty
import me.didit.sdk.models.kyb.KybRoleSettingRaw

/**
 * A fully-resolved, typed representation of a Didit session step.
 *
 * Built from the raw [SessionStepRaw] by [Companion.from].
 */
internal data class SessionStepData(
    val sessionId: String,
    val currentStep: SessionCurrentStep,
    val status: SessionStatus,
    val features: List<String>,

    // Branding
    val whiteLabel: WhiteLabelConfig?,

    // ID Verification
    val documentsAllowed: DocumentsAllowed?,
    val country: String?,
    val countryExpected: String?,
    val documentType: DocumentType?,
    val imageCaptureMethodsAllowed: List<ImageCaptureMethod>,

    // Face / Liveness
    val isDocumentSelfiePortraitMatchEnabled: Boolean,
    val faceLivenessMethod: LivenessMethod?,
    val facePrivacyModeEnabled: Boolean,

    // PoA
    val poaDocumentsAllowed: PoaDocumentsAllowed?,
    val poaLanguagesAllowed: Map<String, Boolean>?,

    // Phone
    val phoneNumber: String?,
    val phoneMaxRetries: Int?,
    val phoneMaxCheckAttempts: Int?,
    val phoneAllowedChannels: PhoneAllowedChannels?,

    // Email
    val email: String?,
    val onlyCorporateEmailsAllowed: Boolean,
    val emailAlphanumericCode: Boolean,

    // Questionnaire
    val questionnaire: Questionnaire?,

    // NFC / MRZ
    val mrzKey: String?,
    val allowNfcSkip: Boolean,

    // Resubmit
    val resubmitReasons: Map<String, ResubmitReason>?,

    // KYB
    val kybCompany: KybCompanySummaryRaw?,
    val kybRegistrySubStep: String?,
    val kybAcceptedCountries: List<String>?,
    val kybRequiredDocumentGroups: List<String>?,
    val kybDocumentSubtypeConfig: Map<String, KybDocSubtypeConfigRaw>?,
    val kybUboOwnershipThreshold: Double?,
    val kybShareholderOwnershipThreshold: Double?,
    val kybKeyPeoplePrefillFromRegistry: Boolean?,
    val kybKeyPeoplePersonFields: List<String>?,
    val kybKeyPeopleCompanyFields: List<String>?,
    val kybRoleSettings: List<KybRoleSettingRaw>?,
    val kybPrefilledParties: List<KybPrefilledParty>?,
    val keyPeoplePending: List<KeyPeoplePending>?
) {

    // Holds the single entry point that builds a snapshot from `SessionStepRaw`, so parsing and
    // defaulting rules live in one place.
    companion object {
        /**
         * Builds each field either by passing the raw value through unchanged or by converting it
         * with the matching type's `from` helper, so a null or unknown raw value follows that
         * helper's own handling.
         */
        fun from(raw: SessionStepRaw): SessionStepData {
            // Missing flags take fixed defaults: selfie-to-document matching becomes true, while
            // privacy mode, corporate-only email, alphanumeric email code and NFC skip become
            // false. An unrecognised status falls back to `NOT_STARTED`. Features are split on
            // "+", trimmed and stripped of blanks, so "A + B++" yields ["A", "B"]. PoA languages
            // map a raw value of 1 to true and any other value to false, so {"en":1,"fr":0}
            // becomes {"en":true,"fr":false}.
            return SessionStepData(
                sessionId = raw.sessionId,
                currentStep = SessionCurrentStep.from(raw.currentStep),
                status = SessionStatus.fromJsonValue(raw.status) ?: SessionStatus.NOT_STARTED,
                features = raw.features
                    .split("+")
                    .map { it.trim() }
                    .filter { it.isNotEmpty() },

                whiteLabel = WhiteLabelConfig.from(raw.whiteLabelCustomization),

                documentsAllowed = DocumentsAllowed.from(raw.documentsAllowed),
                country = raw.country,
                countryExpected = raw.countryExpected,
                documentType = raw.documentType?.let { DocumentType.fromApiString(it) },
                imageCaptureMethodsAllowed = ImageCaptureMethod.fromList(raw.imageCaptureMethodsAllowed),

                isDocumentSelfiePortraitMatchEnabled = raw.isDocumentSelfiePortraitMatchEnabled ?: true,
                faceLivenessMethod = raw.faceLivenessMethod?.let { LivenessMethod.from(it) },
                facePrivacyModeEnabled = raw.facePrivacyModeEnabled ?: false,

                poaDocumentsAllowed = PoaDocumentsAllowed.from(raw.poaDocumentsAllowed),
                poaLanguagesAllowed = raw.poaLanguagesAllowed?.mapValues { it.value == 1 },

                phoneNumber = raw.phoneNumber,
                phoneMaxRetries = raw.phoneMaxRetries,
                phoneMaxCheckAttempts = raw.phoneMaxCheckAttempts,
                phoneAllowedChannels = PhoneAllowedChannels.from(raw.phoneAllowedChannels),

                email = raw.email,
                onlyCorporateEmailsAllowed = raw.onlyCorporateEmailsAllowed ?: false,
                emailAlphanumericCode = raw.emailAlphanumericCode ?: false,

                questionnaire = raw.questionnaire?.let { Questionnaire.from(it) },

                mrzKey = raw.mrzKey,
                allowNfcSkip = raw.allowNfcSkip ?: false,

                resubmitReasons = raw.resubmitReasons?.mapValues {
                    // Each entry keeps its key and converts only its value. A null raw map stays
                    // null rather than becoming an empty map, so callers can still tell "absent"
                    // from "none".
                    ResubmitReason.from(it.value)
                },

                kybCompany = raw.kybCompany,
                kybRegistrySubStep = raw.kybRegistrySubStep,
                kybAcceptedCountries = raw.kybAcceptedCountries,
                kybRequiredDocumentGroups = raw.kybRequiredDocumentGroups,
                kybDocumentSubtypeConfig = raw.kybDocumentSubtypeConfig,
                kybUboOwnershipThreshold = raw.kybUboOwnershipThreshold,
                kybShareholderOwnershipThreshold = raw.kybShareholderOwnershipThreshold,
                kybKeyPeoplePrefillFromRegistry = raw.kybKeyPeoplePrefillFromRegistry,
                kybKeyPeoplePersonFields = raw.kybKeyPeoplePersonFields,
                kybKeyPeopleCompanyFields = raw.kybKeyPeopleCompanyFields,
                kybRoleSettings = raw.kybRoleSettings,
                kybPrefilledParties = raw.prefilledParties?.map { KybPrefilledParty.from(it) },
                keyPeoplePending = raw.keyPeoplePending?.map { KeyPeoplePending.from(it) }
            )
        }
    }

    // Helpers for immutable updates
    
    fun withUpdatedStatus(newStatus: SessionStatus): SessionStepData = this.copy(status = newStatus)

    /** Replace KYB key-people config; omitted arguments keep the current values. */
    fun withUpdatedKybKeyPeopleConfig(
        kybUboOwnershipThreshold: Double? = this.kybUboOwnershipThreshold,
        kybShareholderOwnershipThreshold: Double? = this.kybShareholderOwnershipThreshold,
        kybKeyPeoplePrefillFromRegistry: Boolean? = this.kybKeyPeoplePrefillFromRegistry,
        kybKeyPeoplePersonFields: List<String>? = this.kybKeyPeoplePersonFields,
        kybKeyPeopleCompanyFields: List<String>? = this.kybKeyPeopleCompanyFields
    ): SessionStepData = this.copy(
        kybUboOwnershipThreshold = kybUboOwnershipThreshold,
        kybShareholderOwnershipThreshold = kybShareholderOwnershipThreshold,
        kybKeyPeoplePrefillFromRegistry = kybKeyPeoplePrefillFromRegistry,
        kybKeyPeoplePersonFields = kybKeyPeoplePersonFields,
        kybKeyPeopleCompanyFields = kybKeyPeopleCompanyFields
    )

    /** Replace phone config; omitted arguments keep the current values. */
    fun withUpdatedPhoneConfig(
        phoneNumber: String? = this.phoneNumber,
        phoneMaxRetries: Int? = this.phoneMaxRetries,
        phoneMaxCheckAttempts: Int? = this.phoneMaxCheckAttempts,
        phoneAllowedChannels: PhoneAllowedChannels? = this.phoneAllowedChannels
    ): SessionStepData = this.copy(
        phoneNumber = phoneNumber,
        phoneMaxRetries = phoneMaxRetries,
        phoneMaxCheckAttempts = phoneMaxCheckAttempts,
        phoneAllowedChannels = phoneAllowedChannels
    )

    /** Update NFC skip flag. */
    fun withUpdatedAllowNfcSkip(allowNfcSkip: Boolean): SessionStepData = this.copy(allowNfcSkip = allowNfcSkip)

    /** Country state. */
    fun withUpdatedCountry(country: String?): SessionStepData = this.copy(country = country)
    // Changes only the expected country and leaves `country` as it was, because the two are stored
    // and updated separately.
    fun withUpdatedCountryExpected(countryExpected: String?): SessionStepData = this.copy(countryExpected = countryExpected)

    /** Current step. */
    fun withUpdatedCurrentStep(step: SessionCurrentStep): SessionStepData = this.copy(currentStep = step)

    /** Selfie-vs-document match flag. */
    fun withUpdatedDocumentSelfiePortraitMatchEnabled(enabled: Boolean): SessionStepData = this.copy(isDocumentSelfiePortraitMatchEnabled = enabled)

    /** Document type. */
    fun withUpdatedDocumentType(type: DocumentType?): SessionStepData = this.copy(documentType = type)

    /** Document allowances. */
    fun withUpdatedDocumentsAllowed(allowed: DocumentsAllowed?): SessionStepData = this.copy(documentsAllowed = allowed)

    /** Email settings. */
    fun withUpdatedEmail(email: String?): SessionStepData = this.copy(email = email)
    // Sets the alphanumeric-code flag for email and leaves the email address and the
    // corporate-only restriction untouched.
    fun withUpdatedEmailAlphanumericCode(enabled: Boolean): SessionStepData = this.copy(emailAlphanumericCode = enabled)

    /** Face liveness settings. */
    fun withUpdatedFaceLivenessMethod(method: LivenessMethod?): SessionStepData = this.copy(faceLivenessMethod = method)
    // Sets the privacy-mode flag independently of the liveness method, so switching one never
    // resets the other.
    fun withUpdatedFacePrivacyMode(enabled: Boolean): SessionStepData = this.copy(facePrivacyModeEnabled = enabled)

    /** Image capture methods. */
    fun withUpdatedImageCaptureMethods(methods: List<ImageCaptureMethod>): SessionStepData = this.copy(imageCaptureMethodsAllowed = methods)

    /** KYB step state. */
    fun withUpdatedKeyPeoplePending(pending: List<KeyPeoplePending>?): SessionStepData = this.copy(keyPeoplePending = pending)
    // Replaces the whole accepted-country list rather than merging into it, and passing null
    // clears it.
    fun withUpdatedKybAcceptedCountries(list: List<String>?): SessionStepData = this.copy(kybAcceptedCountries = list)
    // Swaps the company summary as given, without any conversion, because the field stores the raw
    // KYB type.
    fun withUpdatedKybCompany(company: KybCompanySummaryRaw?): SessionStepData = this.copy(kybCompany = company)
    // Replaces the entire subtype map, so any keys missing from `config` are dropped rather than
    // kept from the previous value.
    fun withUpdatedKybDocumentSubtypeConfig(config: Map<String, KybDocSubtypeConfigRaw>?): SessionStepData = this.copy(kybDocumentSubtypeConfig = config)
    // Expects parties that are already converted, unlike `from`, which builds them from raw
    // entries with `KybPrefilledParty.from`.
    fun withUpdatedKybPrefilledParties(parties: List<KybPrefilledParty>?): SessionStepData = this.copy(kybPrefilledParties = parties)
    // Stores the sub-step as a free string with no checking, so an unexpected value passes through
    // unchanged.
    fun withUpdatedKybRegistrySubStep(subStep: String?): SessionStepData = this.copy(kybRegistrySubStep = subStep)
    // Replaces the required document groups wholesale, and null clears them.
    fun withUpdatedKybRequiredDocumentGroups(groups: List<String>?): SessionStepData = this.copy(kybRequiredDocumentGroups = groups)
    // Replaces the full list of role settings in raw form, and null clears it.
    fun withUpdatedKybRoleSettings(roles: List<KybRoleSettingRaw>?): SessionStepData = this.copy(kybRoleSettings = roles)

    /** MRZ key and email restriction. */
    fun withUpdatedMrzKey(key: String?): SessionStepData = this.copy(mrzKey = key)
    // Sets only the corporate-email restriction, even though the comment above groups it with the
    // MRZ key.
    fun withUpdatedOnlyCorporateEmailsAllowed(allowed: Boolean): SessionStepData = this.copy(onlyCorporateEmailsAllowed = allowed)

    /** PoA settings. */
    fun withUpdatedPoaDocumentsAllowed(allowed: PoaDocumentsAllowed?): SessionStepData = this.copy(poaDocumentsAllowed = allowed)
    // Takes the already-converted Boolean form, not the raw 1-or-other values that `from`
    // converts, so callers must pass true/false directly.
    fun withUpdatedPoaLanguagesAllowed(languages: Map<String, Boolean>?): SessionStepData = this.copy(poaLanguagesAllowed = languages)

    /** Questionnaire. */
    fun withUpdatedQuestionnaire(questionnaire: Questionnaire?): SessionStepData = this.copy(questionnaire = questionnaire)
}
