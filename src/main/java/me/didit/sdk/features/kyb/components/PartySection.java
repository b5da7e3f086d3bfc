package me.didit.sdk.features.kyb.components;

import M7.a_2;
import M7.b_2;

/** Section of the associated parties. */
public enum PartySection {
    UBO, SHAREHOLDER, REPRESENTATIVE;

    /**
     * The entries list is built once from values(), in declaration order.
     */
    private static final a_2 $ENTRIES = b_2.a(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
