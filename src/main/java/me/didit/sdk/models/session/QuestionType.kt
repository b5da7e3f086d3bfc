package me.didit.sdk.models.session

import java.util.Locale

/**
 * The kind of answer a [QuestionnaireQuestion] takes.
 */
enum class QuestionType {
    /** Free text. */
    TEXT,
    /** A phone number: country, calling code and number. */
    PHONE,
    /** A country, picked from the list. */
    COUNTRY,
    /** A postal address with its country. */
    ADDRESS,
    /** Photos from the device. */
    IMAGE,
    /** Files (images or PDFs) from the device. */
    FILE_UPLOAD;

    /**
     * Locale.ROOT keeps the upper-casing independent of the device language, so "image" still
     * matches IMAGE under a Turkish locale.
     */
    companion object {
        /** The type named [value] (any case); a missing or unknown type is asked as free text. */
        fun from(value: String?): QuestionType =
            entries.firstOrNull { it.name == value?.uppercase(Locale.ROOT) } ?: TEXT
    }
}
