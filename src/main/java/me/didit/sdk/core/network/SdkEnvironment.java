/*
 * Two environments, each holding a verification base URL and a web base URL. The constructor takes
 * the verification URL first and the web URL second. So each constant's first string is what
 * ApiConfig.getBaseUrl returns unless the BASE_URL_PROPERTY system property is set.
 */
package me.didit.sdk.core.network;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SdkEnvironment {
    PRODUCTION("https://verification.acme.example", "https://verify.acme.example"),
    STAGING("https://verification.staging.acme.example", "https://verify.staging.acme.example");

    private static final EnumEntries<SdkEnvironment> ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String webBaseUrl;
    private final String verificationBaseUrl;

    SdkEnvironment(String verificationBaseUrl, String webBaseUrl) {
        this.verificationBaseUrl = verificationBaseUrl;
        this.webBaseUrl = webBaseUrl;
    }

    public static EnumEntries<SdkEnvironment> getEntries() {
        return ENTRIES;
    }

    public final String getVerificationBaseUrl() {
        return this.verificationBaseUrl;
    }

    public final String getWebBaseUrl() {
        return this.webBaseUrl;
    }
}
