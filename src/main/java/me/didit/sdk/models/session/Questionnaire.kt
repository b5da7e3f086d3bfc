package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

internal data class QuestionnaireRaw(
    @SerializedName("questionnaire_id") val questionnaireId: String? = null
)

/**
 * The questionnaire a session asks the user to fill in.
 */
data class Questionnaire(val questionnaireId: String?) {
    internal companion object {
        fun from(raw: QuestionnaireRaw): Questionnaire = Questionnaire(questionnaireId = raw.questionnaireId)
    }
}
