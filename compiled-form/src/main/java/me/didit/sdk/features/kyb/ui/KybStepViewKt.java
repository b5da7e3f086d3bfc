/*
 * Turns the KybScreen value held by the coordinator into one screen. KybStepView reads
 * coordinator.getCurrentScreen() through g1_2.b and unwraps it with screenOf. It then calls the
 * matching screen function with the coordinator, its 1-based position, the feature total and
 * onClose, each call wrapped in $composer.e with its own key and $composer.N. If $composer.x()
 * returns an object, a callback that calls KybStepView again is registered on it.
 */
package me.didit.sdk.features.kyb.ui;

import F7.u_2;

import U7.a_2;

import V7.p_2;

import me.didit.sdk.features.kyb.KybCoordinator;
import me.didit.sdk.features.kyb.KybScreen;

import w0.F0_2;
import w0.P0_2;
import w0.g1_2;
import w0.l_2;
import w0.o_2;
import w0.q1_2;

/**
 * Single KYB composable that observes the coordinator's current screen flow and renders exactly one
 * child.
 */
public final class KybStepViewKt {
    /**
     * Dispatcher for KYB screens.
     *
     * `currentFeatureIndex` is the 0-based position of KYB in the overall flow and `totalFeatures`
     * the number of features; each screen gets the 1-based position.
     */
    public static final void KybStepView(
            KybCoordinator coordinator,
            int totalFeatures,
            int currentFeatureIndex,
            a_2 onClose,
            l_2 $composer,
            final int $changed,
            final int $default) {
        p_2.f(coordinator, "coordinator");
        $composer = $composer.q(15370983);
        // Bit 8 of $default means onClose was not supplied. $default 8 or 9 sets it to null, and
        // $default 0 keeps the caller's value. The callback at the end captures this resolved
        // value.
        if ((Integer.valueOf($default).intValue() & 8) != 0) {
            onClose = null;
        }
        if (o_2.G()) {
            o_2.S(15370983, $changed, -1, "me.didit.sdk.features.kyb.ui.KybStepView (KybStepView.kt:20)");
        }
        // If screenOf returns null, the switch throws NullPointerException before any branch runs.
        KybScreen currentScreen = screenOf(g1_2.b(coordinator.getCurrentScreen(), null, $composer, 8, 1));
        switch (currentScreen) {
            case SEARCH:
                $composer.e(-443315785);
                // Every branch sends the same flags: the constant 8, bits 4–6 of $changed moved up
                // to bits 7–9, and bits 10–12 copied as they are. Example: $changed 1136 gives
                // (1136<<3)&896 = 896 and 1136&7168 = 1024, so 8|896|1024 = 1928.
                CompanySearchScreenKt.CompanySearchScreen(coordinator, currentFeatureIndex + 1, totalFeatures, onClose, $composer, 8 | (($changed << 3) & 896) | ($changed & 7168), 0);
                $composer.N();
                break;
            case RESULTS:
                $composer.e(-443315519);
                SearchResultsScreenKt.SearchResultsScreen(coordinator, currentFeatureIndex + 1, totalFeatures, onClose, $composer, 8 | (($changed << 3) & 896) | ($changed & 7168), 0);
                $composer.N();
                break;
            case CONFIRMATION:
                $composer.e(-443315248);
                CompanyConfirmationScreenKt.CompanyConfirmationScreen(coordinator, currentFeatureIndex + 1, totalFeatures, onClose, $composer, 8 | (($changed << 3) & 896) | ($changed & 7168), 0);
                $composer.N();
                break;
            case MANUAL_ENTRY:
                $composer.e(-443314971);
                ManualEntryScreenKt.ManualEntryScreen(coordinator, currentFeatureIndex + 1, totalFeatures, onClose, $composer, 8 | (($changed << 3) & 896) | ($changed & 7168), 0);
                $composer.N();
                break;
            case PROCESSING:
                $composer.e(-443314704);
                ProcessingScreenKt.ProcessingScreen(coordinator, currentFeatureIndex + 1, totalFeatures, onClose, $composer, 8 | (($changed << 3) & 896) | ($changed & 7168), 0);
                $composer.N();
                break;
            case DOCUMENTS:
                $composer.e(-443314439);
                DocumentUploadScreenKt.DocumentUploadScreen(coordinator, currentFeatureIndex + 1, totalFeatures, onClose, $composer, 8 | (($changed << 3) & 896) | ($changed & 7168), 0);
                $composer.N();
                break;
            case KEY_PEOPLE_CONFIRMATION:
                $composer.e(-443314156);
                KeyPeopleConfirmationScreenKt.KeyPeopleConfirmationScreen(coordinator, currentFeatureIndex + 1, totalFeatures, onClose, $composer, 8 | (($changed << 3) & 896) | ($changed & 7168), 0);
                $composer.N();
                break;
            // SENDING_LINKS and ASSOCIATED_PARTIES both call AssociatedPartiesScreen with the same
            // arguments. Only the key given to e differs.
            case SENDING_LINKS:
                $composer.e(-443313876);
                AssociatedPartiesScreenKt.AssociatedPartiesScreen(coordinator, currentFeatureIndex + 1, totalFeatures, onClose, $composer, 8 | (($changed << 3) & 896) | ($changed & 7168), 0);
                $composer.N();
                break;
            case ASSOCIATED_PARTIES:
                $composer.e(-443313595);
                AssociatedPartiesScreenKt.AssociatedPartiesScreen(coordinator, currentFeatureIndex + 1, totalFeatures, onClose, $composer, 8 | (($changed << 3) & 896) | ($changed & 7168), 0);
                $composer.N();
                break;
            // All nine KybScreen constants have a case, so none of them reaches this branch. It
            // still pairs e with N and renders nothing.
            default:
                $composer.e(-443313350);
                $composer.N();
                break;
        }
        if (o_2.G()) {
            o_2.R();
        }
        P0_2 endRestartGroup = $composer.x();
        if (endRestartGroup != null) {
            // Copies go into final locals because the anonymous class can only capture effectively
            // final variables, and onClose is reassigned above.
            final KybCoordinator kybCoordinator = coordinator;
            final int total = totalFeatures;
            final int featureIndex = currentFeatureIndex;
            final a_2 closeAction = onClose;
            endRestartGroup.a(new U7.p_2() {
                @Override
                public /* bridge */ /* synthetic */ Object invoke(Object composer, Object changed) {
                    invoke((l_2) composer, ((Number) changed).intValue());
                    return u_2.a;
                }

                public final void invoke(l_2 composer, int changed) {
                    // $changed is passed with bit 0 set and $default is passed unchanged, so a
                    // defaulted onClose is set to null again on the repeat call.
                    KybStepViewKt.KybStepView(kybCoordinator, total, featureIndex, closeAction, composer, F0_2.a($changed | 1), $default);
                }
            });
        }
    }

    /**
     * Casts the state's current value to KybScreen. A value of any other type throws
     * ClassCastException here.
     */
    private static final KybScreen screenOf(q1_2 state) {
        return (KybScreen) state.getValue();
    }
}
