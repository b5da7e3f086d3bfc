/*
 * Two-value enum, INTRO then CAPTURE, whose entries list is built once from values() in
 * declaration order.
 */
package me.didit.sdk.features.face;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FaceScreen {
    INTRO,
    CAPTURE;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
