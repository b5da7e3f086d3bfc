package me.didit.sdk.features.poa

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import me.didit.sdk.features.document.upload.DocumentUploadManager
import me.didit.sdk.models.Country
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.PoaDocumentType
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.models.session.SessionStepData

/**
 * Drives the proof-of-address step: the choice of country and document type, then the upload of
 * the document (an image or a PDF).
 */
class PoaCoordinator {
    /**
     * Every run of the step begins on the selection screen.
     */
    private val _currentScreen = MutableStateFlow(PoaScreen.SELECT)
    val currentScreen: StateFlow<PoaScreen> = _currentScreen.asStateFlow()

    private val _selectedCountryCode = MutableStateFlow<String?>(null)
    val selectedCountryCode: StateFlow<String?> = _selectedCountryCode.asStateFlow()

    private val _selectedDocumentType = MutableStateFlow<PoaDocumentType?>(null)
    val selectedDocumentType: StateFlow<PoaDocumentType?> = _selectedDocumentType.asStateFlow()

    /** One manager for the step, shared with the upload screen. */
    val uploadManager = DocumentUploadManager()

    /**
     * Until these are set, complete() does nothing.
     */
    private var onComplete: ((SessionCurrentStep) -> Unit)? = null
    private var onResponse: ((NextStepResponse) -> Unit)? = null

    /** The upload screen can go back to the selection. */
    val canGoBack: Boolean get() = _currentScreen.value == PoaScreen.UPLOAD

    /**
     * Starts the step afresh on the selection, preselecting the session's country when the session
     * accepts proofs of address from it (or names no countries).
     */
    internal fun start(data: SessionStepData?) {
        // A new run must not show a file from an earlier run.
        uploadManager.reset()
        val allowed = data?.poaDocumentsAllowed
        // countryExpected is preferred over country. Either is kept only when Country.from matches
        // it and the allowed documents, if any are given, list types for it; otherwise nothing is
        // preselected.
        _selectedCountryCode.value = (data?.countryExpected ?: data?.country)
            ?.let { Country.from(it)?.code }
            ?.takeIf { code -> allowed == null || allowed.documentTypes(code).isNotEmpty() }
        // The type is always left to the user, even when the country is preselected.
        _selectedDocumentType.value = null
        _currentScreen.value = PoaScreen.SELECT
    }

    fun setOnComplete(callback: (SessionCurrentStep) -> Unit) {
        onComplete = callback
    }

    fun setOnResponse(callback: (NextStepResponse) -> Unit) {
        onResponse = callback
    }

    fun selectCountry(code: String?) {
        _selectedCountryCode.value = code
    }

    fun selectDocumentType(type: PoaDocumentType?) {
        _selectedDocumentType.value = type
    }

    /** Leaves the selection for the upload. */
    fun continueFromSelection() {
        // This does not check the selection; the selection screen calls it only when its country
        // and type are complete.
        _currentScreen.value = PoaScreen.UPLOAD
    }

    /** Back from the upload to the selection, dropping the upload's state; nothing on the selection. */
    fun back() {
        // On the selection screen this returns without touching the upload manager.
        if (!canGoBack) return
        uploadManager.reset()
        _currentScreen.value = PoaScreen.SELECT
    }

    /** The API accepted the document: the flow takes the response, or else its next step. */
    fun complete(response: NextStepResponse) {
        // onResponse, when set, takes precedence; onComplete gets the next step only when
        // onResponse is null.
        onResponse?.invoke(response) ?: onComplete?.invoke(response.nextStepEnum)
    }

    /** The session moved on to [step] without a response to hand over. */
    fun complete(step: SessionCurrentStep) {
        onComplete?.invoke(step)
    }
}
