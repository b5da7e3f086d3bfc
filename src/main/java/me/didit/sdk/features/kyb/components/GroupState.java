/*
 * Declares three card states. ENTRIES is built once from values(), and getEntries returns that
 * same list on every call.
 */
package me.didit.sdk.features.kyb.components;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Visual state of a group card. */
public enum GroupState {
    ACTIVE, COMPLETED, LOCKED;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
