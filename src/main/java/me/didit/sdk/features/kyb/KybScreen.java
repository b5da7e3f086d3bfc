/*
 * Lists the nine KYB steps, and KybStepView renders one screen per constant. SENDING_LINKS and
 * ASSOCIATED_PARTIES share the associated-parties screen.
 */
package me.didit.sdk.features.kyb;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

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

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
