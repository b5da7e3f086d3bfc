package me.didit.sdk.models.session

/**
 * The user's answer to one [QuestionnaireQuestion], in the shape its [QuestionType] takes.
 */
sealed class QuestionnaireAnswerValue {

    /** Files picked for an [QuestionType.IMAGE] or [QuestionType.FILE_UPLOAD] question. */
    data class Files(val value: List<FileInfo>) : QuestionnaireAnswerValue()

    /** A number for a [QuestionType.PHONE] question. */
    data class Phone(val value: PhoneNumber) : QuestionnaireAnswerValue()

    /** Free text, or the alpha-2 code answering a [QuestionType.COUNTRY] question. */
    data class Text(val value: String) : QuestionnaireAnswerValue()

    /** An address for a [QuestionType.ADDRESS] question. */
    data class Address(val value: AddressFields) : QuestionnaireAnswerValue()

    /**
     * One picked file.
     *
     * @property password The password of a protected PDF; null for any other file.
     */
    class FileInfo(
        val data: ByteArray,
        val mimeType: String,
        val fileName: String,
        val password: String? = null
    )

    /**
     * @property countryCode The country's ISO alpha-2 code.
     * @property callingCode The country's calling code, digits only (e.g. "34").
     * @property number The number without the calling code.
     */
    data class PhoneNumber(
        val countryCode: String,
        val callingCode: String,
        val number: String
    )

    /** @property country The country's ISO alpha-2 code; empty until one is picked. */
    data class AddressFields(
        val street: String = "",
        val streetExtraInfo: String = "",
        val city: String = "",
        val state: String = "",
        val postalCode: String = "",
        val country: String = ""
    )

    /**
     * The JSON value sent for [question] when its type has no encoding of its own, that is a
     * [QuestionType.TEXT] question: `{"value": text}`. Null (nothing is sent) for an empty text or
     * for an answer of another shape.
     */
    fun toSubmissionValue(question: QuestionnaireQuestion): Any? =
        if (this is Text && question.type == QuestionType.TEXT && value.isNotBlank()) {
            /**
             * Only the trimmed text is sent, e.g. "  Madrid " goes as {"value": "Madrid"}; a
             * whitespace-only answer never gets here.
             */
            mapOf("value" to value.trim())
        } else {
            // This also covers a Text answer to a COUNTRY question, since only TEXT questions are
            // encoded here.
            null
        }
}
