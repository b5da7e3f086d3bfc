package me.didit.sdk.core.state;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import me.didit.sdk.core.utils.SdkLogger;
import me.didit.sdk.models.session.SessionCurrentStep;

/**
 * Feature Tracking State
 * Counts started and completed runs per feature type and tracks acknowledged transition screens.
 */
public final class FeatureTrackingState {

    public static final FeatureTrackingState INSTANCE = new FeatureTrackingState();

    /** Tracks how many times each feature has been started in this session. */
    private static final Map<String, Integer> startedCounts = new LinkedHashMap<>();

    /** Tracks how many times each feature has been completed in this session. */
    private static final Map<String, Integer> completedCounts = new LinkedHashMap<>();

    /** Acknowledgment flags keyed by featureType_instanceNumber. */
    private static final Map<String, Boolean> transitionAcknowledged = new LinkedHashMap<>();

    /** Features that show a transition screen before a repeated run */
    private static final Set<String> FEATURES_WITH_TRANSITION_SCREEN = SetsKt.setOf(new String[]{
            "document", "proofOfAddress"
    });

    private FeatureTrackingState() {}

    // ===== Feature Type Mapping =====

    /**
     * Maps a backend step to a stable feature type string.
     * Groups related steps together (e.g., OCR + OCR_BACK = "document").
     */
    public static String getFeatureType(SessionCurrentStep step) {
        Intrinsics.checkNotNullParameter(step, "step");
        // Steps that share a feature type share counters, so an OCR completion also raises the
        // instance number seen by OCR_BACK.
        switch (step) {
            case OCR:
            case OCR_BACK:
                return "document";
            case LIVENESS:
            case FACE:
            case FACE_MATCH:
            case AGE_ESTIMATION:
                return "face";
            case FINISHED:
            case UNKNOWN:
            case AML:
            case DATABASE_VALIDATION:
            case IP_ANALYSIS:
                // These steps all share the "unknown" bucket; since it is not in the transition
                // set they never show a transition screen.
                return "unknown";
            case EMAIL:
            case EMAIL_VERIFICATION:
                return "email";
            case PHONE:
            case PHONE_VERIFICATION:
                return "phone";
            case NFC:
                return "nfc";
            case PROOF_OF_ADDRESS:
                return "proofOfAddress";
            case QUESTIONNAIRE:
                return "questionnaire";
            case KYB_REGISTRY:
            case KYB_COMPANY_AML:
                return "kybRegistry";
            case KYB_DOCUMENTS:
                return "kybDocuments";
            case KYB_KEY_PEOPLE:
                return "kybKeyPeople";
            default:
                // Any step added to SessionCurrentStep without a case here makes every tracking
                // method throw.
                throw new NoWhenBranchMatchedException();
        }
    }

    // ===== Tracking Methods =====

    /**
     * Call when a step begins processing.
     */
    public static void incrementStarted(SessionCurrentStep step) {
        Intrinsics.checkNotNullParameter(step, "step");
        String featureType = getFeatureType(step);
        // A feature seen for the first time starts from zero, so its first start records count=1.
        int current = startedCounts.containsKey(featureType) ? startedCounts.get(featureType) : 0;
        startedCounts.put(featureType, current + 1);
        if (SdkLogger.INSTANCE.isEnabled()) {
            Log.d("DiditSDK", "[FeatureTracking] Started " + featureType + ": count=" + startedCounts.get(featureType));
        }
    }

    /**
     * Call when a step completes successfully.
     */
    public static void incrementCompleted(SessionCurrentStep step) {
        Intrinsics.checkNotNullParameter(step, "step");
        String featureType = getFeatureType(step);
        int current = completedCounts.containsKey(featureType) ? completedCounts.get(featureType) : 0;
        completedCounts.put(featureType, current + 1);

        if (SdkLogger.INSTANCE.isEnabled()) {
            Log.i("DiditSDK", "[FeatureTracking] Completed " + featureType + ": count=" + completedCounts.get(featureType));
        }
    }

    /**
     * Get the upcoming instance number for this step (what the NEXT execution will be).
     */
    public static int getUpcomingInstanceNumber(SessionCurrentStep step) {
        Intrinsics.checkNotNullParameter(step, "step");
        String featureType = getFeatureType(step);
        // With no completions the upcoming instance is 1; after two completions it is 3.
        int completed = completedCounts.containsKey(featureType) ? completedCounts.get(featureType) : 0;
        return completed + 1;
    }

    /**
     * Get how many times this feature has been completed.
     */
    public static int getCompletedCount(SessionCurrentStep step) {
        Intrinsics.checkNotNullParameter(step, "step");
        String featureType = getFeatureType(step);
        if (completedCounts.containsKey(featureType)) {
            return completedCounts.get(featureType);
        }
        return 0;
    }

    // ===== Transition Screen Logic =====

    /**
     * Check if transition screen should be shown for this step.
     * Uses the "upcoming instance" concept: if user has completed N times, next start is instance N+1.
     */
    public static boolean shouldShowTransitionScreen(SessionCurrentStep step) {
        Intrinsics.checkNotNullParameter(step, "step");
        String featureType = getFeatureType(step);

        if (!FEATURES_WITH_TRANSITION_SCREEN.contains(featureType)) {
            return false;
        }

        int completed = completedCounts.containsKey(featureType) ? completedCounts.get(featureType) : 0;

        int upcomingInstance = completed + 1;
        // Keys combine feature type and the upcoming instance, so acknowledging instance 2 never
        // suppresses the screen for instance 3.
        String transitionKey = featureType + "_" + upcomingInstance;
        boolean isAcknowledged = transitionAcknowledged.containsKey(transitionKey) && Boolean.TRUE.equals(transitionAcknowledged.get(transitionKey));

        // A transition shows only on a repeat run (at least one completion) whose instance has not
        // been acknowledged; with completed=2 the key is "document_3", shown until
        // acknowledgeTransition is called before a third completion.
        boolean shouldShow = completed >= 1 && !isAcknowledged;

        if (shouldShow && SdkLogger.INSTANCE.isEnabled()) {
            Log.i("DiditSDK", "[FeatureTracking] Should show transition for " + featureType +
                    ": completed=" + completed + ", upcoming=" + upcomingInstance);
        }

        return shouldShow;
    }

    /**
     * Acknowledge that the transition screen was shown for this step.
     */
    public static void acknowledgeTransition(SessionCurrentStep step) {
        Intrinsics.checkNotNullParameter(step, "step");
        String featureType = getFeatureType(step);
        // The key depends on the completed count at call time, so acknowledge must happen before
        // incrementCompleted for the same run or it marks the following instance instead.
        int upcomingInstance = getUpcomingInstanceNumber(step);
        String transitionKey = featureType + "_" + upcomingInstance;
        transitionAcknowledged.put(transitionKey, true);

        if (SdkLogger.INSTANCE.isEnabled()) {
            Log.d("DiditSDK", "[FeatureTracking] Acknowledged transition for " + transitionKey);
        }
    }

    /**
     * Check if transition has already been acknowledged.
     */
    public static boolean isTransitionAcknowledged(SessionCurrentStep step) {
        Intrinsics.checkNotNullParameter(step, "step");
        String featureType = getFeatureType(step);
        int upcomingInstance = getUpcomingInstanceNumber(step);
        String transitionKey = featureType + "_" + upcomingInstance;
        return transitionAcknowledged.containsKey(transitionKey) && Boolean.TRUE.equals(transitionAcknowledged.get(transitionKey));
    }

    // ===== Reset =====

    /**
     * Reset all tracking state.
     */
    public static void reset() {
        // All three maps are cleared together so no acknowledgment key outlives the counts that
        // produced its instance number.
        completedCounts.clear();
        startedCounts.clear();
        transitionAcknowledged.clear();
        if (SdkLogger.INSTANCE.isEnabled()) {
            Log.d("DiditSDK", "[FeatureTracking] Reset all tracking state");
        }
    }
}
