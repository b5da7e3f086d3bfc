package me.didit.sdk.features.document;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Which side of the document to capture.
 */
public enum DocumentSide {
    /**
     * FRONT is listed first, so its ordinal is 0 and BACK's is 1.
     */
    FRONT,
    BACK;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
