package me.didit.sdk.features.document.ui;

import F7.h_2;

import M7.a_2;
import M7.b_2;

import me.didit.sdk.R_2;

public enum DocumentUploadSide {
    FRONT,
    BACK;

    /**
     * Built from values(), so it lists FRONT then BACK in declaration order.
     */
    private static final a_2 $ENTRIES = b_2.a(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }

    /**
     * Returns the string resource for the take-photo prompt on this side.
     */
    public final int getTakePhotoResId() {
        switch (this) {
            case FRONT:
                return R_2.string.document_take_photo_front;
            case BACK:
                return R_2.string.document_take_photo_back;
            // This branch is not reached while the enum has only FRONT and BACK. If a constant is
            // added without updating this switch, the call throws.
            default:
                throw new h_2();
        }
    }

    public final int getTitleResId() {
        switch (this) {
            case FRONT:
                return R_2.string.document_upload_front_title;
            case BACK:
                return R_2.string.document_upload_back_title;
            default:
                throw new h_2();
        }
    }
}
