package me.didit.sdk.core.network;

/**
 * Resolves base URLs from the current SdkEnvironment. setEnvironment is a no-op, so the value set
 * in the static block is the only one used.
 */
public final class ApiConfig {

    public static final ApiConfig INSTANCE = new ApiConfig();
    private static SdkEnvironment environment;

    static {
        // Nothing in this class changes this value afterwards.
        environment = SdkEnvironment.PRODUCTION;
    }

    private ApiConfig() {
    }

    /** Set to a local server's origin, this one setting replaces the API and web base URLs. */
    public static final String BASE_URL_PROPERTY = "didit.sdk.baseUrl";

    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, environment.getVerificationBaseUrl());
    }

    public final SdkEnvironment getEnvironment() {
        return environment;
    }

    public static String getWebUrl() {
        return System.getProperty(BASE_URL_PROPERTY, environment.getWebBaseUrl());
    }

    /**
     * The endpoint is appended as is, so it needs its own leading slash, as every Endpoints path
     * has. For example, "/v1/kyc/ocr/" becomes the base URL followed by "/v1/kyc/ocr/".
     */
    public static String url(String endpoint) {
        return getBaseUrl() + endpoint;
    }

    public final void setEnvironment(SdkEnvironment value) {
        // The environment is fixed; the given value is ignored.
    }

    /**
     * API endpoint paths, relative to the base URL.
     */
    public static final class Endpoints {

        public static final Endpoints INSTANCE = new Endpoints();

        private Endpoints() {
        }

        // --- Session ---

        /** Create session: /v2/session/ */
        public static final String CREATE_SESSION = "/v2/session/";

        /** Current workflow step: /v1/session/current-step/ */
        public static final String SESSION_STEP = "/v1/session/current-step/";

        /** Session for a workflow: /v1/session/unilink/{workflowId}/ */
        public static String workflowSession(String workflowId) {
            // workflowId is concatenated without encoding, so a value containing "/" or "?"
            // changes the path.
            return "/v1/session/unilink/" + workflowId + "/";
        }

        /** Session events: /v1/session/{sessionId}/events/create/ */
        public static String events(String sessionId) {
            // sessionId is inserted without encoding, as in workflowSession.
            return "/v1/session/" + sessionId + "/events/create/";
        }

        // --- Document verification ---

        /** Document OCR: /v1/kyc/ocr/ */
        public static final String OCR = "/v1/kyc/ocr/";

        /** NFC data: /v1/kyc/epassport/ */
        public static final String NFC = "/v1/kyc/epassport/";

        /** Skip NFC: /v1/kyc/epassport/skip/ */
        public static final String SKIP_NFC = "/v1/kyc/epassport/skip/";

        // --- Face verification ---

        /** Face analysis: /v1/face/analyze/ */
        public static final String FACE_ANALYZE = "/v1/face/analyze/";

        // --- Email verification ---

        /** Email verify: /v1/email/verify/ */
        public static final String EMAIL_VERIFY = "/v1/email/verify/";

        /** Email verify check: /v1/email/verify/check/ */
        public static final String EMAIL_VERIFY_CHECK = "/v1/email/verify/check/";

        // --- Phone verification ---

        /** Phone verify: /v1/phone/verify/ */
        public static final String PHONE_VERIFY = "/v1/phone/verify/";

        /** Phone verify check: /v1/phone/verify/check/ */
        public static final String PHONE_VERIFY_CHECK = "/v1/phone/verify/check/";

        // --- Questionnaire ---

        /** Questionnaire submit: /v2/questionnaire/submit/ */
        public static final String QUESTIONNAIRE_SUBMIT = "/v2/questionnaire/submit/";

        // --- POA (Proof of Address) ---

        /** POA OCR: /v2/poa/ocr/ */
        public static final String POA_OCR = "/v2/poa/ocr/";

        // --- KYB ---

        /** KYB search: /v1/kyb/search/ */
        public static final String KYB_SEARCH = "/v1/kyb/search/";

        /** KYB search status: /v1/kyb/search/status/ */
        public static final String KYB_SEARCH_STATUS = "/v1/kyb/search/status/";

        /** KYB select: /v1/kyb/select/ */
        public static final String KYB_SELECT = "/v1/kyb/select/";

        /** KYB submit: /v1/kyb/submit/ */
        public static final String KYB_SUBMIT = "/v1/kyb/submit/";

        /** KYB documents: /v1/kyb/documents/ */
        public static final String KYB_DOCUMENTS = "/v1/kyb/documents/";

        /** KYB key people: /v1/kyb/key-people/ */
        public static final String KYB_KEY_PEOPLE = "/v1/kyb/key-people/";

        /** KYB send party email: /v1/kyb/send-party-email/ */
        public static final String KYB_SEND_PARTY_EMAIL = "/v1/kyb/send-party-email/";
    }
}
