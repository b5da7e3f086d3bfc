/*
 * Describes the raw JSON of one session step, as read by Gson, and maps each snake_case key to a
 * Kotlin property through its @SerializedName annotation. The session id, current step, status and
 * features are declared non-null with no defaults, while every other field, grouped by comments
 * into live capture, proof of address, phone and email, questionnaire, NFC/MRZ, resubmit and KYB
 * settings, is nullable and defaults to null. Because the first four parameters have no defaults,
 * Kotlin generates no no-argument constructor, and Gson then builds the object without running the
 * constructor. So a key missing from the JSON leaves its property null, even when it is declared
 * non-null, and the declared default values are never used. Code that reads this object should
 * check each field it needs for absence rather than rely on the declared types.
 */
package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName
import me.didit.sdk.models.kyb.KeyPeoplePendingRaw
import me.didit.sdk.models.kyb.KybCompanySummaryRaw
import me.didit.sdk.models.kyb.KybDocSubtypeConfigRaw
import me.didit.sdk.models.kyb.KybPrefilledPartyRaw
import me.didit.sdk.models.kyb.KybRoleSettingRaw

/**
 * Being a data class, it compares, hashes and copies by all of its properties, and being internal,
 * it is visible only inside its module. Several nested settings arrive as maps keyed by string,
 * such as documents, proof-of-address documents, phone channels, resubmit reasons and KYB document
 * subtypes, and they stay in that keyed form here. The features value is kept as a single raw
 * String, and both ownership thresholds are parsed as Double.
 */
internal data class SessionStepRaw(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("current_step")
    val currentStep: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("features")
    val features: String,
    @SerializedName("white_label_customization")
    val whiteLabelCustomization: WhiteLabelCustomizationRaw? = null,
    @SerializedName("documents_allowed")
    val documentsAllowed: Map<String, CountryDocumentsRaw>? = null,
    @SerializedName("country")
    val country: String? = null,
    @SerializedName("country_expected")
    val countryExpected: String? = null,
    @SerializedName("document_type")
    val documentType: String? = null,
    // Live capture
    @SerializedName("image_capture_methods_allowed")
    val imageCaptureMethodsAllowed: List<String>? = null,
    @SerializedName("is_document_selfie_portrait_match_enabled")
    val isDocumentSelfiePortraitMatchEnabled: Boolean? = null,
    @SerializedName("face_liveness_method")
    val faceLivenessMethod: String? = null,
    @SerializedName("face_privacy_mode_enabled")
    val facePrivacyModeEnabled: Boolean? = null,
    // Proof of Address
    @SerializedName("poa_documents_allowed")
    val poaDocumentsAllowed: Map<String, CountryPoaDocumentsRaw>? = null,
    @SerializedName("poa_languages_allowed")
    val poaLanguagesAllowed: Map<String, Int>? = null,
    // Phone & Email
    @SerializedName("phone_number")
    val phoneNumber: String? = null,
    @SerializedName("phone_max_retries")
    val phoneMaxRetries: Int? = null,
    @SerializedName("phone_max_check_attempts")
    val phoneMaxCheckAttempts: Int? = null,
    @SerializedName("phone_allowed_channels")
    val phoneAllowedChannels: Map<String, PhoneCountryChannelsRaw>? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("only_corporate_emails_allowed")
    val onlyCorporateEmailsAllowed: Boolean? = null,
    @SerializedName("email_alphanumeric_code")
    val emailAlphanumericCode: Boolean? = null,
    // Questionnaire
    @SerializedName("questionnaire")
    val questionnaire: QuestionnaireRaw? = null,
    // NFC / MRZ Scan
    @SerializedName("mrz_key")
    val mrzKey: String? = null,
    @SerializedName("allow_nfc_skip")
    val allowNfcSkip: Boolean? = null,
    // Resubmit Context
    @SerializedName("resubmit_reasons")
    val resubmitReasons: Map<String, ResubmitReasonRaw>? = null,
    // KYB
    @SerializedName("kyb_company")
    val kybCompany: KybCompanySummaryRaw? = null,
    @SerializedName("kyb_registry_sub_step")
    val kybRegistrySubStep: String? = null,
    @SerializedName("kyb_accepted_countries")
    val kybAcceptedCountries: List<String>? = null,
    @SerializedName("kyb_required_document_groups")
    val kybRequiredDocumentGroups: List<String>? = null,
    @SerializedName("kyb_document_subtype_config")
    val kybDocumentSubtypeConfig: Map<String, KybDocSubtypeConfigRaw>? = null,
    @SerializedName("kyb_ubo_ownership_threshold")
    val kybUboOwnershipThreshold: Double? = null,
    @SerializedName("kyb_shareholder_ownership_threshold")
    val kybShareholderOwnershipThreshold: Double? = null,
    @SerializedName("kyb_key_people_prefill_from_registry")
    val kybKeyPeoplePrefillFromRegistry: Boolean? = null,
    @SerializedName("kyb_key_people_person_fields")
    val kybKeyPeoplePersonFields: List<String>? = null,
    @SerializedName("kyb_key_people_company_fields")
    val kybKeyPeopleCompanyFields: List<String>? = null,
    @SerializedName("kyb_role_settings")
    val kybRoleSettings: List<KybRoleSettingRaw>? = null,
    // KYB server-emitted prefilled data
    @SerializedName("prefilled_parties")
    val prefilledParties: List<KybPrefilledPartyRaw>? = null,
    @SerializedName("key_people_pending")
    val keyPeoplePending: List<KeyPeoplePendingRaw>? = null
)
