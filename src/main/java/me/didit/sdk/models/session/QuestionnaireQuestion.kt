package me.didit.sdk.models.session

/**
 * One question of a [Questionnaire].
 *
 * @property id The key its answer is sent under.
 * @property type What kind of answer it takes, and so which input the user gets.
 * @property title The question as shown to the user.
 * @property required Whether the questionnaire is refused without an answer to it.
 */
data class QuestionnaireQuestion(
    val id: String,
    val type: QuestionType,
    val title: String,
    val required: Boolean
)
