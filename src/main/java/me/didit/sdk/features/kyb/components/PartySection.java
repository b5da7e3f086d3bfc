/*
 * Declares UBO, SHAREHOLDER and REPRESENTATIVE in that order. getEntries returns one list, created
 * from values() when the enum loads.
 */
package me.didit.sdk.features.kyb.components;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Section of the associated parties. */
public enum PartySection {
    UBO, SHAREHOLDER, REPRESENTATIVE;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
