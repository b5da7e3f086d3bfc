package me.didit.sdk.features.document

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import me.didit.sdk.features.document.upload.DocumentUploadManager
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.ImageCaptureMethod
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.models.session.SessionStepData

/**
 * Drives the document step: the selection of country and document type, then the capture or
 * upload of the front and, when the document has one, the back.
 */
class DocumentCoordinator {
    private val _currentScreen = MutableStateFlow(DocumentScreen.SELECT)
    val currentScreen: StateFlow<DocumentScreen> = _currentScreen.asStateFlow()

    private val _selectedCountryCode = MutableStateFlow<String?>(null)
    val selectedCountryCode: StateFlow<String?> = _selectedCountryCode.asStateFlow()

    private val _selectedDocumentType = MutableStateFlow<DocumentType?>(null)
    val selectedDocumentType: StateFlow<DocumentType?> = _selectedDocumentType.asStateFlow()

    /** One manager for every screen of the step, so a status outlives a screen change. */
    val uploadManager = DocumentUploadManager()

    private val history = ArrayDeque<DocumentScreen>()
    private var cameraScanAllowed = true
    private var onComplete: ((SessionCurrentStep) -> Unit)? = null
    private var onResponse: ((NextStepResponse) -> Unit)? = null

    val canGoBack: Boolean get() = history.isNotEmpty()

    /**
     * Starts the step from the session: OCR_BACK resumes on a back screen with the session's
     * country and document type; OCR starts with the selection, preselecting what the session gives.
     */
    internal fun start(step: SessionCurrentStep, data: SessionStepData?) {
        history.clear()
        uploadManager.reset()
        cameraScanAllowed = data?.imageCaptureMethodsAllowed?.contains(ImageCaptureMethod.CAMERA_SCAN) ?: true
        _selectedCountryCode.value = data?.country ?: data?.countryExpected
        _selectedDocumentType.value = data?.documentType
        _currentScreen.value = when (step) {
            SessionCurrentStep.OCR_BACK -> if (cameraScanAllowed) DocumentScreen.BACK_SCAN else DocumentScreen.UPLOAD_BACK
            else -> DocumentScreen.SELECT
        }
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

    fun selectDocumentType(type: DocumentType?) {
        _selectedDocumentType.value = type
    }

    /** Leaves the selection for the front: the camera when the session allows it, else the upload. */
    fun continueFromSelection() {
        navigate(if (cameraScanAllowed) DocumentScreen.FRONT_SCAN else DocumentScreen.UPLOAD_FRONT)
    }

    fun navigate(screen: DocumentScreen) {
        history.addLast(_currentScreen.value)
        _currentScreen.value = screen
    }

    /** Back to the screen shown before this one; nothing when there is none. */
    fun goBack() {
        val previous = history.removeLastOrNull() ?: return
        uploadManager.reset()
        _currentScreen.value = previous
    }

    /** The front was captured and needs its back. */
    fun didCaptureFront() = navigate(DocumentScreen.BACK_SCAN)

    /** Swaps the camera for the upload of the same side, keeping the way back. */
    fun uploadInstead() {
        _currentScreen.value = when (_currentScreen.value) {
            DocumentScreen.BACK_SCAN -> DocumentScreen.UPLOAD_BACK
            DocumentScreen.FRONT_SCAN -> DocumentScreen.UPLOAD_FRONT
            else -> return
        }
    }

    /** Swaps the upload for the camera of the same side, keeping the way back. */
    fun scanInstead() {
        _currentScreen.value = when (_currentScreen.value) {
            DocumentScreen.UPLOAD_BACK -> DocumentScreen.BACK_SCAN
            DocumentScreen.UPLOAD_FRONT -> DocumentScreen.FRONT_SCAN
            else -> return
        }
    }

    /** The API accepted the document: the flow takes the response, or else its next step. */
    fun complete(response: NextStepResponse) {
        onResponse?.invoke(response) ?: onComplete?.invoke(response.nextStepEnum)
    }

    /** The session moved on to [step] without a response to hand over. */
    fun complete(step: SessionCurrentStep) {
        onComplete?.invoke(step)
    }
}
