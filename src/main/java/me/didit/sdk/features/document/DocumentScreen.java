/*
 * Lists five document-flow screen states, with a cached EnumEntries view of them that getEntries
 * returns.
 */
package me.didit.sdk.features.document;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DocumentScreen {
    SELECT,
    FRONT_SCAN,
    BACK_SCAN,
    UPLOAD_FRONT,
    UPLOAD_BACK;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
