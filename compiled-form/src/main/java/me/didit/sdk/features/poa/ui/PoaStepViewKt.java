/*
 * Chooses a child screen from the coordinator's current PoaScreen value: SELECT shows
 * PoaSelectionScreen, UPLOAD shows PoaUploadScreen, and any other value shows neither. Both
 * children get the coordinator, a one-based step number, the total and the possibly nulled
 * onClose. Afterwards, when composer.x() returns a non-null object, a PoaStepViewRestart holding
 * the same arguments is handed to it so PoaStepView can be called again with them.
 */
package me.didit.sdk.features.poa.ui;

import F7.u_2;

import U7.a_2;

import V7.p_2;
import V7.q_2;

import me.didit.sdk.features.poa.PoaCoordinator;
import me.didit.sdk.features.poa.PoaScreen;

import w0.F0_2;
import w0.P0_2;
import w0.g1_2;
import w0.l_2;
import w0.o_2;
import w0.q1_2;

public final class PoaStepViewKt {
    public static final void PoaStepView(PoaCoordinator coordinator, int totalFeatures, int currentFeatureIndex, a_2 onClose, a_2 onComplete, l_2 composer, int changed, int defaultFlags) {
        p_2.f(coordinator, "coordinator");
        p_2.f(onComplete, "onComplete");
        l_2 composerStartRestartGroup = composer.q(1560326011);
        // Bit 3 of defaultFlags replaces onClose with null. For example, defaultFlags 8 passes
        // null to the child, while 0 keeps the caller's onClose.
        a_2 onCloseOrNull = (defaultFlags & 8) != 0 ? null : onClose;
        if (o_2.G()) {
            o_2.S(1560326011, changed, -1, "me.didit.sdk.features.poa.ui.PoaStepView (PoaStepView.kt:21)");
        }
        // The coordinator's getCurrentScreen() result goes through g1_2.b, and
        // PoaStepView$lambda$0 reads it back as a PoaScreen through q1_2.getValue.
        PoaScreen screen = PoaStepView$lambda$0(g1_2.b(coordinator.getCurrentScreen(), null, composerStartRestartGroup, 8, 1));
        switch (screen) {
            case SELECT:
                composerStartRestartGroup.e(1288342916);
                // Remap this call's changed flags onto the child screen's parameter slots
                PoaSelectionScreenKt.PoaSelectionScreen(coordinator, currentFeatureIndex + 1, totalFeatures, onCloseOrNull, null, composerStartRestartGroup, changed << 3 & 0x380 | 8 | changed & 0x1c00, 16);
                composerStartRestartGroup.N();
                break;
            case UPLOAD:
                composerStartRestartGroup.e(1288343179);
                // currentFeatureIndex + 1 makes the step number one-based, so index 0 is shown as
                // 1 of totalFeatures, the same as in the SELECT branch.
                PoaUploadScreenKt.PoaUploadScreen(coordinator, currentFeatureIndex + 1, totalFeatures, onCloseOrNull, null, composerStartRestartGroup, changed << 3 & 0x380 | 8 | changed & 0x1c00, 16);
                composerStartRestartGroup.N();
                break;
            // Even with no child screen, the default branch makes the e/N pair with its own key,
            // as the other branches do, so each case has the same shape.
            default:
                composerStartRestartGroup.e(1288343415);
                composerStartRestartGroup.N();
                break;
        }
        if (o_2.G()) {
            o_2.R();
        }
        // Registration happens only when x() returns a non-null object. Otherwise no
        // PoaStepViewRestart is created.
        P0_2 scopeUpdateScopeEndRestartGroup = composerStartRestartGroup.x();
        if (scopeUpdateScopeEndRestartGroup != null) {
            // Re-invokes this composable with the same arguments when the scope recomposes
            final class PoaStepViewRestart extends q_2 implements U7.p_2 {
                final PoaCoordinator coordinator;
                final int totalFeatures;
                final int currentFeatureIndex;
                final a_2 onClose;
                final a_2 onComplete;
                final int changed;
                final int defaultFlags;

                public PoaStepViewRestart(PoaCoordinator coordinator, int totalFeatures, int currentFeatureIndex, a_2 onClose, a_2 onComplete, int changed, int defaultFlags) {
                    super(2);
                    this.coordinator = coordinator;
                    this.totalFeatures = totalFeatures;
                    this.currentFeatureIndex = currentFeatureIndex;
                    this.onClose = onClose;
                    this.onComplete = onComplete;
                    this.changed = changed;
                    this.defaultFlags = defaultFlags;
                }

                @Override
                public Object invoke(Object composer, Object changed) {
                    invoke((l_2) composer, ((Number) changed).intValue());
                    return u_2.a;
                }

                public final void invoke(l_2 composer, int changed) {
                    // Uses the stored changed with bit 0 set, passed through F0_2.a, and ignores
                    // the changed argument it receives. Because defaultFlags is replayed
                    // unchanged, bit 3 would null onClose again.
                    PoaStepViewKt.PoaStepView(coordinator, totalFeatures, currentFeatureIndex, onClose, onComplete, composer, F0_2.a(this.changed | 1), defaultFlags);
                }
            }
            // Stores onCloseOrNull, not the raw onClose, so the replayed call sees the value the
            // first call used.
            scopeUpdateScopeEndRestartGroup.a(new PoaStepViewRestart(coordinator, totalFeatures, currentFeatureIndex, onCloseOrNull, onComplete, changed, defaultFlags));
        }
    }

    private static final PoaScreen PoaStepView$lambda$0(q1_2 state) {
        return (PoaScreen) state.getValue();
    }
}
