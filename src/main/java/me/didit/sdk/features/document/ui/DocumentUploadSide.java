/*
 * Maps each upload side, FRONT or BACK, to its string resources for the take-photo label and the
 * upload title; DocumentStepView picks the side for each upload screen.
 */
package me.didit.sdk.features.document.ui;

import kotlin.NoWhenBranchMatchedException;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import me.didit.sdk.R;

public enum DocumentUploadSide {
    FRONT,
    BACK;

    private static final EnumEntries<DocumentUploadSide> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<DocumentUploadSide> getEntries() {
        return ENTRIES;
    }

    public final int getTakePhotoResId() {
        switch (this) {
            case FRONT:
                return R.string.document_take_photo_front;
            case BACK:
                return R.string.document_take_photo_back;
            // The default branch throws NoWhenBranchMatchedException and is reached only by a
            // constant that has no case here.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final int getTitleResId() {
        switch (this) {
            case FRONT:
                return R.string.document_upload_front_title;
            case BACK:
                return R.string.document_upload_back_title;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
