package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

/**
 * Wire shape of a questionnaire; any field may be absent.
 */
internal data class QuestionnaireRaw(
    @SerializedName("questionnaire_id") val questionnaireId: String? = null,
    @SerializedName("questions") val questions: List<QuestionnaireQuestionRaw>? = null
)

/**
 * Wire shape of one question; any field may be absent.
 */
internal data class QuestionnaireQuestionRaw(
    @SerializedName("question_id") val questionId: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("required") val required: Boolean? = null
)

/**
 * The questionnaire a session asks the user to fill in.
 *
 * @property questions The questions in the order they are asked.
 */
data class Questionnaire(
    val questionnaireId: String?,
    val questions: List<QuestionnaireQuestion> = emptyList()
) {
    internal companion object {
        /** Questions without an id cannot be answered, so they are left out. */
        fun from(raw: QuestionnaireRaw): Questionnaire = Questionnaire(
            questionnaireId = raw.questionnaireId,
            questions = raw.questions.orEmpty().mapNotNull { question ->
                val id = question.questionId?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
                // An empty id counts as missing too. A missing title shows the id instead, and a
                // missing required flag makes the question optional.
                QuestionnaireQuestion(
                    id = id,
                    type = QuestionType.from(question.type),
                    title = question.title ?: id,
                    required = question.required ?: false
                )
            }
        )
    }
}
