package me.didit.sdk.features.kyb;

import M7.a_2;
import M7.b_2;

/** KYB flow screens. */
public enum KybScreen {
    SEARCH,
    RESULTS,
    CONFIRMATION,
    MANUAL_ENTRY,
    PROCESSING,
    DOCUMENTS,
    KEY_PEOPLE_CONFIRMATION,
    SENDING_LINKS,
    ASSOCIATED_PARTIES;

    /**
     * The entries list follows declaration order, so reordering constants changes any
     * ordinal-based use.
     */
    private static final a_2 $ENTRIES = b_2.a(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
