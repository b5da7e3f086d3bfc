package me.didit.sdk.features.face;

import M7.a_2;
import M7.b_2;

/**
 * Screens of the face step; order follows declaration.
 */
public enum FaceScreen {
    INTRO,
    CAPTURE;

    private static final a_2 $ENTRIES = b_2.a(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
