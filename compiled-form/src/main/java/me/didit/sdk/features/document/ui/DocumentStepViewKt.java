/*
 * DocumentStepView turns the coordinator's current document screen into exactly one screen call
 * and connects that screen's actions back to the coordinator. Each pass reads three values from
 * the coordinator: the screen, the selected country code and the selected document type. It also
 * derives a Country from the code and reads the session step data to decide which capture methods
 * to allow. The small callback classes each hold the coordinator and forward one action to it.
 * Only the front upload callbacks add routing: they move to UPLOAD_BACK when the next step is
 * OCR_BACK. UpdateBlock keeps every argument so that DocumentStepView can be called again with
 * them.
 */
package me.didit.sdk.features.document.ui;

import F7.u_2;

import G7.q_2;

import I0.i_2;

import U7.a_2;

import V7.p_2;

import java.util.List;

import me.didit.sdk.DiditSdk;
import me.didit.sdk.features.document.DocumentCoordinator;
import me.didit.sdk.features.document.DocumentScreen;
import me.didit.sdk.features.document.upload.DocumentUploadManager;
import me.didit.sdk.models.Country;
import me.didit.sdk.models.DocumentType;
import me.didit.sdk.models.NextStepResponse;
import me.didit.sdk.models.session.ImageCaptureMethod;
import me.didit.sdk.models.session.SessionCurrentStep;
import me.didit.sdk.models.session.SessionStepData;

import w0.F0_2;
import w0.P0_2;
import w0.g1_2;
import w0.l_2;
import w0.o_2;
import w0.q1_2;

/**
 * Renders the screen matching the coordinator's current document screen,
 * sharing the coordinator's {@link DocumentUploadManager} between the scan
 * and upload screens.
 */
public final class DocumentStepViewKt {

    /**
     * coordinator supplies the state read here and receives every action. totalFeatures reaches
     * the selection and upload screens unchanged. currentFeatureIndex reaches the selection screen
     * unchanged and the upload screens shifted by one.
     */
    public static final void DocumentStepView(final DocumentCoordinator coordinator, final int totalFeatures, final int currentFeatureIndex, a_2 onClose, i_2 modifier, final a_2 onComplete, l_2 $composer, final int $changed, final int $default) {
        a_2 onClose2;
        i_2 modifier2;
        p_2.f(coordinator, "coordinator");
        p_2.f(onComplete, "onComplete");
        l_2 $composer2 = $composer.q(-1782541506);
        // $default marks optional arguments to replace: bit value 8 turns onClose into null and
        // bit value 16 turns modifier into i_2.a_5. The resolved values, not the originals, are
        // what every screen and UpdateBlock receive.
        if (($default & 8) != 0) {
            onClose2 = null;
        } else {
            onClose2 = onClose;
        }
        if (($default & 16) != 0) {
            modifier2 = i_2.a_5;
        } else {
            modifier2 = modifier;
        }
        if (o_2.G()) {
            o_2.S(-1782541506, $changed, -1, "me.didit.sdk.features.document.ui.DocumentStepView (DocumentStepView.kt:38)");
        }
        // Each of these three delegates is read through the private helpers below, which cast its
        // value to DocumentScreen, String or DocumentType. The switch, the country lookup and
        // every document type argument depend on these reads.
        q1_2 screen$delegate = g1_2.b(coordinator.getCurrentScreen(), null, $composer2, 8, 1);
        q1_2 selectedCountryCode$delegate = g1_2.b(coordinator.getSelectedCountryCode(), null, $composer2, 8, 1);
        q1_2 selectedDocumentType$delegate = g1_2.b(coordinator.getSelectedDocumentType(), null, $composer2, 8, 1);
        // The country is parsed again only when the selected country code changes.
        String countryCode = countryCodeOf(selectedCountryCode$delegate);
        $composer2.e(-2111359274);
        boolean countryCodeChanged = $composer2.R(countryCode);
        Object countryValue = $composer2.f();
        if (countryCodeChanged || countryValue == l_2.a.a()) {
            String code = countryCodeOf(selectedCountryCode$delegate);
            Country parsedCountry = null;
            // A null country code gives a null country, which is then passed to the capture and
            // upload screens. Any other code is turned into a Country by Country.Companion.from.
            if (code != null) {
                parsedCountry = Country.Companion.from(code);
            }
            $composer2.I(parsedCountry);
            countryValue = parsedCountry;
        }
        Country country = (Country) countryValue;
        $composer2.N();
        // The session step data is read once and kept for the composition.
        $composer2.e(-2111359117);
        Object stepDataValue = $composer2.f();
        if (stepDataValue == l_2.a.a()) {
            stepDataValue = DiditSdk.INSTANCE.getSessionStepData$sdk_core_release();
            $composer2.I(stepDataValue);
        }
        SessionStepData stepData = (SessionStepData) stepDataValue;
        $composer2.N();
        // A null step data or a null allowed-methods list falls back to the value built from
        // CAMERA_SCAN. An empty list from the session is kept as it is, so both flags below are
        // then false.
        List<ImageCaptureMethod> allowedMethods = stepData != null ? stepData.getImageCaptureMethodsAllowed() : null;
        if (allowedMethods == null) {
            allowedMethods = q_2.e(ImageCaptureMethod.CAMERA_SCAN);
        }
        // uploadAllowed goes to both capture screens and cameraScanAllowed to both upload screens;
        // the selection screen receives neither flag.
        boolean cameraScanAllowed = allowedMethods.contains(ImageCaptureMethod.CAMERA_SCAN);
        boolean uploadAllowed = allowedMethods.contains(ImageCaptureMethod.UPLOAD);
        DocumentScreen screen = currentScreen(screen$delegate);
        // The screen must not be null, since a Java switch on a null enum throws
        // NullPointerException. Every branch, the empty default included, opens with a
        // $composer2.e call carrying its own constant and closes with $composer2.N.
        switch (screen) {
            case SELECT:
                $composer2.e(-2111358762);
                // The selection screen receives the coordinator itself rather than callback
                // objects, together with the progress values and the resolved onClose and
                // modifier.
                DocumentSelectionScreenKt.DocumentSelectionScreen(coordinator, totalFeatures, currentFeatureIndex, onClose2, modifier2, $composer2, ($changed & 112) | 8 | ($changed & 896) | ($changed & 7168) | ($changed & 57344), 0);
                $composer2.N();
                break;
            case FRONT_SCAN:
                $composer2.e(-2111358433);
                // In the front capture branch the last callback is FrontDidCapture, which calls
                // didCaptureFront. The back capture branch puts BackResetUpload in that position.
                DocumentCaptureSide documentCaptureSide = DocumentCaptureSide.FRONT;
                DocumentType documentTypeOf = documentTypeOf(selectedDocumentType$delegate);
                DocumentUploadManager uploadManager = coordinator.getUploadManager();
                DocumentCaptureScreenKt.DocumentCaptureScreen(documentCaptureSide, country, documentTypeOf, uploadManager, uploadAllowed, modifier2, new FrontGoBack(coordinator), new FrontUploadInstead(coordinator), new FrontCompleteResponse(coordinator), new FrontCompleteStep(coordinator), new FrontDidCapture(coordinator), $composer2, (($changed << 3) & 458752) | 4102, 0, 0);
                $composer2.N();
                break;
            case BACK_SCAN:
                $composer2.e(-2111357607);
                DocumentCaptureSide documentCaptureSide2 = DocumentCaptureSide.BACK;
                DocumentType documentTypeOf2 = documentTypeOf(selectedDocumentType$delegate);
                DocumentUploadManager uploadManager2 = coordinator.getUploadManager();
                // The back capture screen's last callback resets the coordinator's upload manager,
                // the same object every capture and upload screen here receives, instead of
                // reporting a capture.
                DocumentCaptureScreenKt.DocumentCaptureScreen(documentCaptureSide2, country, documentTypeOf2, uploadManager2, uploadAllowed, modifier2, new BackGoBack(coordinator), new BackUploadInstead(coordinator), new BackCompleteResponse(coordinator), new BackCompleteStep(coordinator), new BackResetUpload(coordinator), $composer2, (($changed << 3) & 458752) | 4102, 0, 0);
                $composer2.N();
                break;
            case UPLOAD_FRONT: {
                $composer2.e(-2111356775);
                DocumentUploadSide front = DocumentUploadSide.FRONT;
                DocumentType documentTypeOf3 = documentTypeOf(selectedDocumentType$delegate);
                DocumentUploadManager uploadManager3 = coordinator.getUploadManager();
                // The upload screen gets the feature index shifted by one next to totalFeatures;
                // for example, currentFeatureIndex 0 with totalFeatures 3 is passed as 1 and 3.
                int displayIndex = currentFeatureIndex + 1;
                // getCanGoBack is read again on each pass through this branch, so the upload
                // screen gets the coordinator's value at that time.
                boolean canGoBack = coordinator.getCanGoBack();
                FrontUploadGoBack goBack = new FrontUploadGoBack(coordinator);
                FrontUploadScanInstead scanInstead = new FrontUploadScanInstead(coordinator);
                FrontUploadResponse onResponse = new FrontUploadResponse(coordinator);
                FrontUploadStep onStep = new FrontUploadStep(coordinator);
                int shiftedChanged = $changed << 15;
                // Front upload results go through FrontUploadResponse and FrontUploadStep, which
                // route to UPLOAD_BACK when the next step is OCR_BACK. The last action,
                // FrontUploadNavigateBack, moves to UPLOAD_BACK without any check.
                DocumentUploadScreenKt.DocumentUploadScreen(front, country, documentTypeOf3, uploadManager3, displayIndex, totalFeatures, canGoBack, cameraScanAllowed, onClose2, modifier2, goBack, scanInstead, onResponse, onStep, new FrontUploadNavigateBack(coordinator), $composer2, (($changed << 12) & 458752) | 4102 | (shiftedChanged & 234881024) | (shiftedChanged & 1879048192), 0, 0);
                $composer2.N();
                break;
            }
            case UPLOAD_BACK: {
                $composer2.e(-2111355011);
                DocumentUploadSide back = DocumentUploadSide.BACK;
                DocumentType documentTypeOf4 = documentTypeOf(selectedDocumentType$delegate);
                DocumentUploadManager uploadManager4 = coordinator.getUploadManager();
                int displayIndex2 = currentFeatureIndex + 1;
                boolean canGoBack2 = coordinator.getCanGoBack();
                BackUploadGoBack goBack2 = new BackUploadGoBack(coordinator);
                BackUploadScanInstead scanInstead2 = new BackUploadScanInstead(coordinator);
                BackUploadResponse onResponse2 = new BackUploadResponse(coordinator);
                BackUploadStep onStep2 = new BackUploadStep(coordinator);
                int shiftedChanged2 = $changed << 15;
                // The back upload completes through BackUploadResponse and BackUploadStep with no
                // further routing. Its last action is NoOpAction.INSTANCE, so that action does
                // nothing on this screen.
                DocumentUploadScreenKt.DocumentUploadScreen(back, country, documentTypeOf4, uploadManager4, displayIndex2, totalFeatures, canGoBack2, cameraScanAllowed, onClose2, modifier2, goBack2, scanInstead2, onResponse2, onStep2, NoOpAction.INSTANCE, $composer2, (($changed << 12) & 458752) | 4102 | (shiftedChanged2 & 234881024) | (shiftedChanged2 & 1879048192), 24576, 0);
                $composer2.N();
                break;
            }
            // Any other screen value shows nothing from this view.
            default:
                $composer2.e(-2111354029);
                $composer2.N();
                break;
        }
        if (o_2.G()) {
            o_2.R();
        }
        // When $composer2.x() returns a non-null scope, it is given an UpdateBlock holding the
        // resolved onClose and modifier, the original $changed and $default, and the other
        // arguments. That block's invoke calls DocumentStepView again with them.
        P0_2 updateScope = $composer2.x();
        if (updateScope != null) {
            updateScope.a(new UpdateBlock(coordinator, totalFeatures, currentFeatureIndex, onClose2, modifier2, onComplete, $changed, $default));
        }
    }

    /**
     * Returns the delegate's current value cast to DocumentScreen; that value chooses the branch
     * in DocumentStepView.
     */
    private static final DocumentScreen currentScreen(q1_2 $currentScreen$delegate) {
        return (DocumentScreen) $currentScreen$delegate.getValue();
    }

    /**
     * The code may be null; the country lookup checks for null before calling
     * Country.Companion.from.
     */
    private static final String countryCodeOf(q1_2 $selectedCountryCode$delegate) {
        return (String) $selectedCountryCode$delegate.getValue();
    }

    /**
     * The document type is passed as read, with no null check, to each capture and upload screen.
     */
    private static final DocumentType documentTypeOf(q1_2 $selectedDocumentType$delegate) {
        return (DocumentType) $selectedDocumentType$delegate.getValue();
    }

    /**
     * FrontGoBack, BackGoBack, FrontUploadGoBack and BackUploadGoBack all make the same
     * coordinator.goBack call, whichever screen triggers it.
     */
    private static final class FrontGoBack extends V7.q_2 implements a_2 {
        private final DocumentCoordinator coordinator;

        FrontGoBack(DocumentCoordinator coordinator) {
            super(0);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke() {
            coordinator.goBack();
            return u_2.a;
        }
    }

    /**
     * Switches the front capture screen to uploading through uploadInstead; BackUploadInstead
     * makes the same call for the back side.
     */
    private static final class FrontUploadInstead extends V7.q_2 implements a_2 {
        private final DocumentCoordinator coordinator;

        FrontUploadInstead(DocumentCoordinator coordinator) {
            super(0);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke() {
            coordinator.uploadInstead();
            return u_2.a;
        }
    }

    /**
     * Casts its argument to NextStepResponse and completes with it, so a value of another type
     * throws ClassCastException.
     */
    private static final class FrontCompleteResponse extends V7.q_2 implements U7.l_2 {
        private final DocumentCoordinator coordinator;

        FrontCompleteResponse(DocumentCoordinator coordinator) {
            super(1);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke(Object response) {
            coordinator.complete((NextStepResponse) response);
            return u_2.a;
        }
    }

    /**
     * Uses the complete overload that takes a SessionCurrentStep, while FrontCompleteResponse
     * passes a whole NextStepResponse.
     */
    private static final class FrontCompleteStep extends V7.q_2 implements U7.l_2 {
        private final DocumentCoordinator coordinator;

        FrontCompleteStep(DocumentCoordinator coordinator) {
            super(1);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke(Object nextStep) {
            coordinator.complete((SessionCurrentStep) nextStep);
            return u_2.a;
        }
    }

    /**
     * Tells the coordinator that the front side was captured; no back-side counterpart of this
     * call is made anywhere in this view.
     */
    private static final class FrontDidCapture extends V7.q_2 implements a_2 {
        private final DocumentCoordinator coordinator;

        FrontDidCapture(DocumentCoordinator coordinator) {
            super(0);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke() {
            coordinator.didCaptureFront();
            return u_2.a;
        }
    }

    private static final class BackGoBack extends V7.q_2 implements a_2 {
        private final DocumentCoordinator coordinator;

        BackGoBack(DocumentCoordinator coordinator) {
            super(0);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke() {
            coordinator.goBack();
            return u_2.a;
        }
    }

    private static final class BackUploadInstead extends V7.q_2 implements a_2 {
        private final DocumentCoordinator coordinator;

        BackUploadInstead(DocumentCoordinator coordinator) {
            super(0);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke() {
            coordinator.uploadInstead();
            return u_2.a;
        }
    }

    /**
     * Completes with the back capture screen's response without looking at its next step.
     */
    private static final class BackCompleteResponse extends V7.q_2 implements U7.l_2 {
        private final DocumentCoordinator coordinator;

        BackCompleteResponse(DocumentCoordinator coordinator) {
            super(1);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke(Object response) {
            coordinator.complete((NextStepResponse) response);
            return u_2.a;
        }
    }

    private static final class BackCompleteStep extends V7.q_2 implements U7.l_2 {
        private final DocumentCoordinator coordinator;

        BackCompleteStep(DocumentCoordinator coordinator) {
            super(1);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke(Object nextStep) {
            coordinator.complete((SessionCurrentStep) nextStep);
            return u_2.a;
        }
    }

    /**
     * Takes the upload manager from the coordinator when the action runs, then resets it.
     */
    private static final class BackResetUpload extends V7.q_2 implements a_2 {
        private final DocumentCoordinator coordinator;

        BackResetUpload(DocumentCoordinator coordinator) {
            super(0);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke() {
            coordinator.getUploadManager().reset();
            return u_2.a;
        }
    }

    /**
     * Back action of the front upload screen, making the same goBack call as the capture screens.
     */
    private static final class FrontUploadGoBack extends V7.q_2 implements a_2 {
        private final DocumentCoordinator coordinator;

        FrontUploadGoBack(DocumentCoordinator coordinator) {
            super(0);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke() {
            coordinator.goBack();
            return u_2.a;
        }
    }

    /**
     * Switches an upload screen to camera scanning through scanInstead; BackUploadScanInstead
     * makes the same call.
     */
    private static final class FrontUploadScanInstead extends V7.q_2 implements a_2 {
        private final DocumentCoordinator coordinator;

        FrontUploadScanInstead(DocumentCoordinator coordinator) {
            super(0);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke() {
            coordinator.scanInstead();
            return u_2.a;
        }
    }

    /** Moves on to the back upload when the server asks for the back side, otherwise completes. */
    private static final class FrontUploadResponse extends V7.q_2 implements U7.l_2 {
        private final DocumentCoordinator coordinator;

        FrontUploadResponse(DocumentCoordinator coordinator) {
            super(1);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke(Object value) {
            NextStepResponse response = (NextStepResponse) value;
            // Only OCR_BACK leads to UPLOAD_BACK, and in that case complete is not called; a
            // response with any other next step completes with the whole response.
            if (response.getNextStepEnum() == SessionCurrentStep.OCR_BACK) {
                coordinator.navigate(DocumentScreen.UPLOAD_BACK);
            } else {
                coordinator.complete(response);
            }
            return u_2.a;
        }
    }

    /** Moves on to the back upload when the next step is the back side, otherwise completes. */
    private static final class FrontUploadStep extends V7.q_2 implements U7.l_2 {
        private final DocumentCoordinator coordinator;

        FrontUploadStep(DocumentCoordinator coordinator) {
            super(1);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke(Object value) {
            SessionCurrentStep nextStep = (SessionCurrentStep) value;
            // Applies the same rule as FrontUploadResponse, but to a bare SessionCurrentStep
            // instead of a whole response.
            if (nextStep == SessionCurrentStep.OCR_BACK) {
                coordinator.navigate(DocumentScreen.UPLOAD_BACK);
            } else {
                coordinator.complete(nextStep);
            }
            return u_2.a;
        }
    }

    /**
     * Goes to UPLOAD_BACK without looking at any next step. It fills the last action of the front
     * upload screen, where the back upload uses NoOpAction.
     */
    private static final class FrontUploadNavigateBack extends V7.q_2 implements a_2 {
        private final DocumentCoordinator coordinator;

        FrontUploadNavigateBack(DocumentCoordinator coordinator) {
            super(0);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke() {
            coordinator.navigate(DocumentScreen.UPLOAD_BACK);
            return u_2.a;
        }
    }

    private static final class BackUploadGoBack extends V7.q_2 implements a_2 {
        private final DocumentCoordinator coordinator;

        BackUploadGoBack(DocumentCoordinator coordinator) {
            super(0);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke() {
            coordinator.goBack();
            return u_2.a;
        }
    }

    private static final class BackUploadScanInstead extends V7.q_2 implements a_2 {
        private final DocumentCoordinator coordinator;

        BackUploadScanInstead(DocumentCoordinator coordinator) {
            super(0);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke() {
            coordinator.scanInstead();
            return u_2.a;
        }
    }

    /**
     * No screen follows the back upload here, so the response is always completed, whatever its
     * next step.
     */
    private static final class BackUploadResponse extends V7.q_2 implements U7.l_2 {
        private final DocumentCoordinator coordinator;

        BackUploadResponse(DocumentCoordinator coordinator) {
            super(1);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke(Object response) {
            coordinator.complete((NextStepResponse) response);
            return u_2.a;
        }
    }

    /**
     * Completes with the step as given, with no routing, like BackUploadResponse.
     */
    private static final class BackUploadStep extends V7.q_2 implements U7.l_2 {
        private final DocumentCoordinator coordinator;

        BackUploadStep(DocumentCoordinator coordinator) {
            super(1);
            this.coordinator = coordinator;
        }

        @Override
        public Object invoke(Object nextStep) {
            coordinator.complete((SessionCurrentStep) nextStep);
            return u_2.a;
        }
    }

    /** Recomposes {@code DocumentStepView} with the same arguments. */
    private static final class UpdateBlock extends V7.q_2 implements U7.p_2 {
        private final DocumentCoordinator coordinator;
        private final int totalFeatures;
        private final int currentFeatureIndex;
        private final a_2 onClose;
        private final i_2 modifier;
        private final a_2 onComplete;
        /**
         * Holds $changed as DocumentStepView received it; invoke sets its lowest bit before
         * passing it through F0_2.a.
         */
        private final int changed;
        /**
         * Holds the original $default, so onClose and modifier resolve the same way on the next
         * call.
         */
        private final int defaults;

        UpdateBlock(DocumentCoordinator coordinator, int totalFeatures, int currentFeatureIndex, a_2 onClose, i_2 modifier, a_2 onComplete, int changed, int defaults) {
            super(2);
            this.coordinator = coordinator;
            this.totalFeatures = totalFeatures;
            this.currentFeatureIndex = currentFeatureIndex;
            this.onClose = onClose;
            this.modifier = modifier;
            this.onComplete = onComplete;
            this.changed = changed;
            this.defaults = defaults;
        }

        @Override
        public Object invoke(Object composer, Object force) {
            // Unpacks the generic two-argument call by casting the first argument to l_2 and the
            // second to Number; the typed invoke below does not use the second value.
            invoke((l_2) composer, ((Number) force).intValue());
            return u_2.a;
        }

        public final void invoke(l_2 composer, int force) {
            DocumentStepViewKt.DocumentStepView(coordinator, totalFeatures, currentFeatureIndex, onClose, modifier, onComplete, composer, F0_2.a(changed | 1), defaults);
        }
    }
}
