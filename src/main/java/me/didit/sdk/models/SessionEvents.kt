package me.didit.sdk.models

/** Kind of an event sent to the session's event log. */
enum class SessionEventType(val value: String) {
    /**
     * value is the string the event log receives; changing it changes what is sent, while renaming
     * a constant does not.
     */
    STEP_RENDERED("step_rendered"),
    STEP_CHANGED("step_changed"),
    FORM_SUBMITTED("form_submitted"),
    ATTEMPT_FAILED("attempt_failed"),
    BUTTON_CLICKED("button_clicked"),
    FILE_UPLOADED("file_uploaded"),
    LOG("log")
}

/** The control or input an event comes from. */
enum class SessionEventComponent(val value: String) {
    /**
     * Sent by value, like SessionEventType.
     */
    PRIMARY_BUTTON("primary_button"),
    SECONDARY_BUTTON("secondary_button"),
    DOCUMENT_CAMERA("document_camera"),
    DOCUMENT_UPLOAD_INPUT("document_upload_input"),
    POA_UPLOAD_INPUT("poa_upload_input"),
    FACE_CAMERA("face_camera")
}

/** The screen an event happens on. */
enum class SessionEventStep(val value: String) {
    /**
     * Sent by value, like SessionEventType.
     */
    START_KYC("start_kyc"),
    DOCUMENT_CAPTURE_FRONT("document_capture_front"),
    DOCUMENT_CAPTURE_BACK("document_capture_back"),
    DOCUMENT_UPLOAD_FRONT("document_upload_front"),
    DOCUMENT_UPLOAD_BACK("document_upload_back"),
    POA_UPLOAD_DOCUMENT("poa_upload_document"),
    QUESTIONNAIRE_VIEW("questionnaire_view"),
    EMAIL_ENTER_CODE("email_enter_code"),
    EMAIL_VERIFY_CODE("email_verify_code"),
    FACE_PASSIVE_LIVENESS("face_passive_liveness")
}
