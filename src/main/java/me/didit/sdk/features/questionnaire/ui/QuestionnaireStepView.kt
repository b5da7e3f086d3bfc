/*
 * Renders every question of the session's questionnaire with an input for its type and submits all
 * the answers in one request. Each input reads its typed value from the shared answer map, falling
 * back to an empty value, and writes a fresh value on every change. The country modal and the
 * photo and document pickers are shared by all questions, so the target question is held in state
 * before they open (a callback for countries, an id for files) and used when the result arrives.
 * Submission copies the answers and sends them with the questions keyed by id, then either hands
 * the accepted response on or shows the error while the step stays.
 */
package me.didit.sdk.features.questionnaire.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import kotlinx.coroutines.launch
import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.features.document.components.CountryField as SelectionCountryField
import me.didit.sdk.features.document.components.CountrySelectionModal
import me.didit.sdk.features.questionnaire.QuestionnaireApiClient
import me.didit.sdk.models.Country
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.QuestionType
import me.didit.sdk.models.session.QuestionnaireAnswerValue
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import java.net.URLConnection

/**
 * The questionnaire step: every question of the session's questionnaire with an input for its
 * type, then one submission of the answers. The server checks them; its refusal is shown and the
 * step stays, its acceptance is handed to [onResponse] (or, without it, the next step to
 * [onComplete]).
 *
 * @param questionnaireId The id of the questionnaire to answer.
 */
@Composable
fun QuestionnaireStepView(
    questionnaireId: String,
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)?,
    onComplete: (SessionCurrentStep) -> Unit,
    onResponse: ((NextStepResponse) -> Unit)? = null,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read once when the step is first composed; a session without a questionnaire yields an empty
    // list, and the screen then shows only the title and the submit button.
    val questions = remember { DiditSdk.sessionStepData?.questionnaire?.questions.orEmpty() }
    // The answer store, by question id; only questions the user touched have an entry
    val answers = remember { mutableStateMapOf<String, QuestionnaireAnswerValue>() }
    var isSubmitting by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Where the country picker's choice goes while it is open
    var onCountryPicked by remember { mutableStateOf<((Country) -> Unit)?>(null) }
    // The file question a picker was opened for
    var pickingFor by remember { mutableStateOf<String?>(null) }
    // The messages are resolved here because stringResource can only be called during composition,
    // not inside the picker callbacks or the coroutine that use them.
    val unreadableFile = stringResource(R.string.questionnaire_file_unreadable)
    val submitFailed = stringResource(R.string.questionnaire_submit_failed)

    // The id is taken and cleared before anything else, so a cancelled picker, which delivers a
    // null uri, also ends the pending pick. Each readable file is appended to the question's list:
    // two picks for one question give Files holding both, in pick order.
    val addPickedFile = { uri: Uri?, fallbackMimeType: String ->
        val questionId = pickingFor
        pickingFor = null
        if (uri != null && questionId != null) {
            val file = readFile(context, uri, fallbackMimeType)
            // An unreadable file leaves the answers untouched and only sets the error message
            // shown above the submit button.
            if (file == null) {
                errorMessage = unreadableFile
            } else {
                val files = (answers[questionId] as? QuestionnaireAnswerValue.Files)?.value.orEmpty()
                answers[questionId] = QuestionnaireAnswerValue.Files(files + file)
            }
        }
    }
    // Each picker passes the type to assume when neither the device nor the file name gives one:
    // JPEG for photos and a generic binary type for documents.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        addPickedFile(uri, "image/jpeg")
    }
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        addPickedFile(uri, "application/octet-stream")
    }

    // The error is cleared and the loading state set before the request starts, so an earlier
    // message does not stay next to a running submission.
    val submit = {
        isSubmitting = true
        errorMessage = null
        scope.launch {
            // Without a session token no request is sent; the failure carries the generic message,
            // so it is reported and shown the same way as a server refusal.
            val token = DiditSdk.sessionToken
            val result = if (token == null) {
                Result.failure(IllegalStateException(submitFailed))
            } else {
                // toMap copies the answer store, so edits made while the request runs do not
                // change what is sent; the questions are passed alongside, keyed by id.
                QuestionnaireApiClient.submitQuestionnaire(
                    sessionToken = token,
                    questionnaireId = questionnaireId,
                    answers = answers.toMap(),
                    questionsMap = questions.associateBy { it.id },
                    context = context
                )
            }
            // Loading ends before either branch runs, so the button is usable again whether the
            // answers were accepted or refused.
            isSubmitting = false
            result.onSuccess { response ->
                EventService.questionnaireSubmitted(questionnaireId, isError = false)
                onResponse?.invoke(response) ?: onComplete(response.nextStepEnum)
            }.onFailure { error ->
                val message = error.message ?: submitFailed
                // An error without a message falls back to the generic text, and the same text is
                // sent with the event and shown on screen.
                EventService.questionnaireSubmitted(questionnaireId, isError = true, errorMessage = message)
                errorMessage = message
            }
        }
    }

    ScreenContainer {
        FeatureStepsHeader(
            currentStep = currentFeatureIndex + 1,
            totalSteps = totalFeatures,
            onBack = onBack,
            onClose = onClose
        )

        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(DiditDimensions.spacingLG),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXL)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
                Text(
                    text = stringResource(R.string.questionnaire_title),
                    style = DiditTypography.title,
                    color = ThemeManager.primary
                )
                Text(
                    text = stringResource(R.string.questionnaire_subtitle),
                    style = DiditTypography.body,
                    color = ThemeManager.secondary
                )
            }

            // Questions show in the session's order; each reads its answer with a safe cast, so a
            // stored value of another kind is treated as no answer.
            questions.forEach { question ->
                QuestionBlock(question = question) {
                    when (question.type) {
                        QuestionType.TEXT -> AnswerField(
                            value = (answers[question.id] as? QuestionnaireAnswerValue.Text)?.value.orEmpty(),
                            onValueChange = { answers[question.id] = QuestionnaireAnswerValue.Text(it) }
                        )

                        // The country answer is kept as a Text holding the alpha-2 code; a tap
                        // only arms the shared modal with a callback that writes this question's
                        // answer.
                        QuestionType.COUNTRY -> CountryField(
                            alpha2Code = (answers[question.id] as? QuestionnaireAnswerValue.Text)?.value.orEmpty(),
                            onClick = {
                                onCountryPicked = { answers[question.id] = QuestionnaireAnswerValue.Text(it.alpha2Code) }
                            }
                        )

                        QuestionType.PHONE -> {
                            // Until the user touches the phone question it has no stored answer,
                            // so an empty number is used both for display and as the base that
                            // each change copies from.
                            val phone = (answers[question.id] as? QuestionnaireAnswerValue.Phone)?.value
                                ?: QuestionnaireAnswerValue.PhoneNumber(countryCode = "", callingCode = "", number = "")
                            // Picking a country replaces both the country and the calling code and
                            // keeps the typed number; an unknown calling code becomes empty, which
                            // hides the prefix.
                            PhoneInput(
                                phone = phone,
                                onCountryClick = {
                                    onCountryPicked = { country ->
                                        val callingCode = CountryUtils.alpha2ToCallingCode(country.alpha2Code).orEmpty()
                                        answers[question.id] = QuestionnaireAnswerValue.Phone(
                                            phone.copy(countryCode = country.alpha2Code, callingCode = callingCode)
                                        )
                                    }
                                },
                                onNumberChange = {
                                    answers[question.id] = QuestionnaireAnswerValue.Phone(phone.copy(number = it))
                                }
                            )
                        }

                        QuestionType.ADDRESS -> {
                            // As with the phone, an empty AddressFields is used until the first
                            // edit, and the country is written as an alpha-2 code through the
                            // shared modal.
                            val address = (answers[question.id] as? QuestionnaireAnswerValue.Address)?.value
                                ?: QuestionnaireAnswerValue.AddressFields()
                            AddressInput(
                                address = address,
                                onChange = { answers[question.id] = QuestionnaireAnswerValue.Address(it) },
                                onCountryClick = {
                                    onCountryPicked = {
                                        answers[question.id] = QuestionnaireAnswerValue.Address(address.copy(country = it.alpha2Code))
                                    }
                                }
                            )
                        }

                        // Image questions open the system photo picker limited to images, and
                        // other questions open the document picker limited to images and PDFs. The
                        // question id is stored before launch so addPickedFile knows where the
                        // result belongs. Removing the last file deletes the entry, so the
                        // question again has no answer.
                        QuestionType.IMAGE, QuestionType.FILE_UPLOAD -> FilesInput(
                            files = (answers[question.id] as? QuestionnaireAnswerValue.Files)?.value.orEmpty(),
                            chooseText = stringResource(
                                if (question.type == QuestionType.IMAGE) R.string.questionnaire_choose_image
                                else R.string.questionnaire_choose_file
                            ),
                            onChoose = {
                                pickingFor = question.id
                                if (question.type == QuestionType.IMAGE) {
                                    photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                                } else {
                                    filePicker.launch(arrayOf("image/*", "application/pdf"))
                                }
                            },
                            onRemove = { file ->
                                val files = (answers[question.id] as? QuestionnaireAnswerValue.Files)?.value.orEmpty() - file
                                if (files.isEmpty()) answers.remove(question.id)
                                else answers[question.id] = QuestionnaireAnswerValue.Files(files)
                            }
                        )
                    }
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(DiditDimensions.spacingLG),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The last submission or file error shows above the button until the next submission
            // clears it.
            errorMessage?.let {
                Text(text = it, style = DiditTypography.body, color = DiditColors.error)
            }

            PrimaryButton(
                text = stringResource(R.string.questionnaire_submit),
                onClick = { submit() },
                isLoading = isSubmitting
            )

            PoweredByView()
        }
    }

    // onCountryPicked also serves as the modal's open flag: a non-null callback shows it, and
    // dismissing sets it back to null. The list is every country, not only those the session
    // allows, and nothing is preselected.
    onCountryPicked?.let { onPicked ->
        CountrySelectionModal(
            countries = Country.all,
            selectedCountry = null,
            onCountrySelected = onPicked,
            onDismiss = { onCountryPicked = null }
        )
    }
}

/** A question's title (marked when optional) above its input. */
@Composable
private fun QuestionBlock(
    question: QuestionnaireQuestion,
    input: @Composable () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
        Text(text = question.title, style = DiditTypography.stepTitle, color = ThemeManager.primary)
        // Nothing on this screen blocks submitting without a required answer; the flag only
        // decides whether the optional marker shows.
        if (!question.required) {
            Text(
                text = stringResource(R.string.questionnaire_optional),
                style = DiditTypography.caption,
                color = ThemeManager.secondary
            )
        }
        input()
    }
}

/** A one-line text input, with [label] inside it when given. */
@Composable
private fun AnswerField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    // The label slot gets a composable only when a label is given, so fields without one have no
    // empty label space; fillMaxWidth is added after the caller's modifier.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = label?.let { { Text(it) } },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(ThemeManager.radiusButton)
    )
}

/** The field that opens the country picker: the chosen country's flag and name, or a placeholder. */
@Composable
private fun CountryField(
    alpha2Code: String,
    onClick: () -> Unit
) {
    // The lookup is remembered per code, so it reruns only when the stored answer changes.
    val country = remember(alpha2Code) { Country.fromAlpha2(alpha2Code) }
    SelectionCountryField(country, onClick, placeholder = stringResource(R.string.questionnaire_select_country))
}

/** The country (with its calling code) and the number of a phone answer. */
@Composable
private fun PhoneInput(
    phone: QuestionnaireAnswerValue.PhoneNumber,
    onCountryClick: () -> Unit,
    onNumberChange: (String) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
        CountryField(alpha2Code = phone.countryCode, onClick = onCountryClick)
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
        ) {
            // The prefix appears only once a country with a known calling code has been picked; a
            // calling code of 44, for example, is shown as +44 before the number field.
            if (phone.callingCode.isNotEmpty()) {
                Text(text = "+${phone.callingCode}", style = DiditTypography.body, color = ThemeManager.pillText)
            }
            // The field fills the width left after the prefix, and the phone keyboard type is
            // requested for entering digits.
            AnswerField(
                value = phone.number,
                onValueChange = onNumberChange,
                label = stringResource(R.string.questionnaire_phone_number),
                keyboardType = KeyboardType.Phone
            )
        }
    }
}

/** The fields of an address answer, its country last. */
@Composable
private fun AddressInput(
    address: QuestionnaireAnswerValue.AddressFields,
    onChange: (QuestionnaireAnswerValue.AddressFields) -> Unit,
    onCountryClick: () -> Unit
) {
    // Each field writes a copy of the whole address with one part changed, so the other parts are
    // kept; the country is picked through the modal, not typed.
    Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
        AnswerField(
            value = address.street,
            onValueChange = { onChange(address.copy(street = it)) },
            label = stringResource(R.string.questionnaire_address_street)
        )
        AnswerField(
            value = address.streetExtraInfo,
            onValueChange = { onChange(address.copy(streetExtraInfo = it)) },
            label = stringResource(R.string.questionnaire_address_street_extra)
        )
        AnswerField(
            value = address.city,
            onValueChange = { onChange(address.copy(city = it)) },
            label = stringResource(R.string.questionnaire_address_city)
        )
        AnswerField(
            value = address.state,
            onValueChange = { onChange(address.copy(state = it)) },
            label = stringResource(R.string.questionnaire_address_state)
        )
        AnswerField(
            value = address.postalCode,
            onValueChange = { onChange(address.copy(postalCode = it)) },
            label = stringResource(R.string.questionnaire_address_postal_code)
        )
        CountryField(alpha2Code = address.country, onClick = onCountryClick)
    }
}

/** The files picked for a question, each removable, and the button that picks another. */
@Composable
private fun FilesInput(
    files: List<QuestionnaireAnswerValue.FileInfo>,
    chooseText: String,
    onChoose: () -> Unit,
    onRemove: (QuestionnaireAnswerValue.FileInfo) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
        // Files are listed by name in pick order; removal passes the file value back, so the
        // caller decides which entry it matches.
        files.forEach { file ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = file.fileName,
                    modifier = Modifier.weight(1f),
                    style = DiditTypography.body,
                    color = ThemeManager.primary
                )
                IconButton(onClick = { onRemove(file) }) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = stringResource(R.string.questionnaire_remove_file),
                        tint = ThemeManager.surface1
                    )
                }
            }
        }
        SecondaryButton(text = chooseText, onClick = onChoose)
    }
}

/** The picked file's bytes, name and type (from the device, else from its name); null when unreadable. */
private fun readFile(context: Context, uri: Uri, fallbackMimeType: String): QuestionnaireAnswerValue.FileInfo? {
    // Any failure to open or read the stream, or a provider that returns no stream, yields null,
    // which the caller reports as an unreadable file. The whole file is read into memory.
    val data = runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
        ?: return null
    // The name is the part after the last slash of the last path segment, or "file" when the uri
    // has none: a segment primary:Download/bill.pdf gives bill.pdf.
    val fileName = uri.lastPathSegment?.substringAfterLast('/') ?: "file"
    // The type comes from the content provider first, then from the file name's extension, and
    // last from the picker's fallback, so a provider that gives no type can still be matched by an
    // extension the platform knows.
    val mimeType = context.contentResolver.getType(uri)
        ?: URLConnection.guessContentTypeFromName(fileName)
        ?: fallbackMimeType
    return QuestionnaireAnswerValue.FileInfo(data = data, mimeType = mimeType, fileName = fileName)
}
