package me.didit.sdk.core.nfc;

import U7.a_2;
import U7.l_2;

/**
 * Contract for the component that renders the NFC step.
 */
public interface NfcStepRenderer {
    /**
     * Renders the NFC scanner UI for the current step.
     */
    void Render(int workflowProgress, int workflowTotalSteps, a_2 globalState, l_2 globalCallback, w0.l_2 composer, int changed);
}
