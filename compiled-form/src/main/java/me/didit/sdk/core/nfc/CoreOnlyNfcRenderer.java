/*
 * Draws the NFC step when the optional NFC module cannot be loaded, because NfcStepRegistry.Render
 * falls back to this singleton whenever loadRenderer returns null. Render works out its dirty
 * flags from onClose alone. It then either skips its body or passes the nfc_not_supported_title
 * string and a fixed sentence to I1_2.b. When onClose is non-null, it also calls u0.m_2.a with
 * onClose and ComposableSingletons$NfcStepRegistryKt.lambda_1. Colors are read from
 * ThemeManager.INSTANCE. At the end it registers a RenderRestart so the same arguments can
 * re-enter Render.
 */
package me.didit.sdk.core.nfc;

import F7.u_2;

import I0.i_2;

import O0.w0_2;

import U7.a_2;
import U7.l_2;
import U7.q_2;

import V7.p_2;

import androidx.compose.foundation.c_2;
import androidx.compose.foundation.layout.e_2;
import androidx.compose.foundation.layout.f_2;

import b1.D_2;
import b1.v_2;

import d1.g_2;

import f0.b_2;
import f0.k_2;
import f0.m_2;

import l1.F_2;

import me.didit.sdk.R_2;
import me.didit.sdk.ui.theme.ThemeManager;

import u0.I1_2;
import u0.V0_2;

import w0.F0_2;
import w0.P0_2;
import w0.R0_2;
import w0.o_2;
import w0.v1_2;
import w0.w_2;

import w1.j_2;

import x1.h_2;

final class CoreOnlyNfcRenderer implements NfcStepRenderer {

    public static final CoreOnlyNfcRenderer INSTANCE = new CoreOnlyNfcRenderer();

    private CoreOnlyNfcRenderer() {
    }

    @Override
    public void Render(int currentFeatureIndex, int totalFeatures, a_2 onClose, l_2 onComplete, w0.l_2 $composer, int $changed) {
        w0.l_2 $composer2 = $composer.q(891674468);
        int dirty;
        // When bits 896 of $changed are clear, k(onClose) chooses between 256 and 128, which is
        // ORed into $changed. For example, $changed 0 with k false gives dirty 128. No other
        // parameter adds bits.
        if (($changed & 896) == 0) {
            dirty = ($composer2.k(onClose) ? 256 : 128) | $changed;
        } else {
            dirty = $changed;
        }
        // 641 is 512+128+1. Dirty 128 from the example above, with t() true, takes the B() branch
        // and nothing below runs; dirty 256 always enters the body.
        if (((dirty & 641) == 128 && $composer2.t())) {
            $composer2.B();
        } else {
            if (o_2.G()) {
                o_2.S(891674468, dirty, -1, "me.didit.sdk.core.nfc.CoreOnlyNfcRenderer.Render (NfcStepRegistry.kt:97)");
            }
            i_2 modifier = c_2.d(f_2.f(i_2.a_5, 0.0f, 1, null), ThemeManager.INSTANCE.getBackground_0d7_KjU(), null, 2, null);
            i_2 modifierPadding = e_2.i(modifier, h_2.l(32));
            I0.c_2.b_2 horizontalCenterHorizontally = I0.c_2.a.g();
            b_2.e_2 verticalCenter = b_2.a.b();
            $composer2.e(-483455358);
            D_2 measurePolicyColumnMeasurePolicy = k_2.a(verticalCenter, horizontalCenterHorizontally, $composer2, 54);
            $composer2.e(-1323940314);
            int compositeKeyHash = w0.i_2.a($composer2, 0);
            w_2 compositionLocalMapCurrentCompositionLocalScope = $composer2.F();
            g_2.a_2 companion = g_2.O;
            a_2 constructor = companion.a();
            q_2 materializerOf = v_2.a(modifierPadding);
            if (!($composer2.v() instanceof w0.e_2)) {
                w0.i_2.c();
            }
            $composer2.s();
            if ($composer2.l()) {
                $composer2.n(constructor);
            } else {
                $composer2.H();
            }
            w0.l_2 updater = v1_2.a($composer2);
            v1_2.b(updater, measurePolicyColumnMeasurePolicy, companion.c());
            v1_2.b(updater, compositionLocalMapCurrentCompositionLocalScope, companion.e());
            U7.p_2 function2SetCompositeKeyHash = companion.b();
            // I() and Q() are skipped only when l() is false and f() already equals
            // compositeKeyHash under p_2.a.
            if (updater.l() || !p_2.a(updater.f(), Integer.valueOf(compositeKeyHash))) {
                updater.I(Integer.valueOf(compositeKeyHash));
                updater.Q(Integer.valueOf(compositeKeyHash), function2SetCompositeKeyHash);
            }
            materializerOf.invoke(R0_2.a(R0_2.b($composer2)), $composer2, 0);
            $composer2.e(2058660585);
            m_2 columnScope = m_2.a;
            String title = i1.f_2.a(R_2.string.nfc_not_supported_title, $composer2, 0);
            V0_2 materialTheme = V0_2.a;
            int themeStable = V0_2.b;
            I1_2.b(title, null, ThemeManager.INSTANCE.getOnBackground_0d7_KjU(), 0L, null, null, null, 0L, null, j_2.h(j_2.b.a()), 0L, 0, false, 0, 0, null, materialTheme.c($composer2, themeStable).i(), $composer2, 0, 0, 65018);
            // Unlike the title, this sentence is a literal rather than an R_2.string entry, so
            // changing its wording means editing it here.
            I1_2.b("This SDK build does not include NFC passport reading. Use the full Acme SDK artifact for workflows that require NFC.", e_2.m(i_2.a_5, 0.0f, h_2.l(16), 0.0f, 0.0f, 13, null), w0_2.p(ThemeManager.INSTANCE.getOnBackground_0d7_KjU(), 0.7f, 0.0f, 0.0f, 0.0f, 14, null), 0L, null, null, null, 0L, null, j_2.h(j_2.b.a()), 0L, 0, false, 0, 0, null, materialTheme.c($composer2, themeStable).b(), $composer2, 54, 0, 65016);
            // This e(1579222417) call is made whether or not onClose is null and is balanced by
            // the first N() below, so the call sequence is the same in both cases.
            $composer2.e(1579222417);
            // With onClose null, u0.m_2.a is not called and only the two I1_2.b calls remain.
            if (onClose != null) {
                // (dirty >> 6) & 14 moves onClose's bits down: dirty 256 gives 4 and dirty 128
                // gives 2. The result is ORed with the fixed 805306416.
                u0.m_2.a(onClose, e_2.m(i_2.a_5, 0.0f, h_2.l(24), 0.0f, 0.0f, 13, null), false, null, u0.k_2.a.b(ThemeManager.INSTANCE.getButton1_0d7_KjU(), ThemeManager.INSTANCE.getButtonText1_0d7_KjU(), 0L, 0L, $composer2, u0.k_2.o << 12, 12), null, null, null, null, ComposableSingletons$NfcStepRegistryKt.INSTANCE.getLambda_1$sdk_core_release(), $composer2, (dirty >> 6) & 14 | 805306416, 492);
            }
            // These five calls balance, innermost first, e(1579222417), e(2058660585), s(),
            // e(-1323940314) and e(-483455358) above. Removing or reordering one unbalances the
            // rest.
            $composer2.N();
            $composer2.N();
            $composer2.O();
            $composer2.N();
            $composer2.N();
            if (o_2.G()) {
                o_2.R();
            }
        }
        P0_2 endRestartGroup = $composer2.x();
        if (endRestartGroup != null) {
            // Re-invokes Render when this scope is recomposed
            final class RenderRestart extends V7.q_2 implements U7.p_2 {
                final CoreOnlyNfcRenderer receiver;
                final int currentFeatureIndex;
                final int totalFeatures;
                final a_2 onClose;
                final l_2 onComplete;
                final int changed;

                RenderRestart(CoreOnlyNfcRenderer receiver, int currentFeatureIndex, int totalFeatures, a_2 onClose, l_2 onComplete, int changed) {
                    super(2);
                    this.receiver = receiver;
                    this.currentFeatureIndex = currentFeatureIndex;
                    this.totalFeatures = totalFeatures;
                    this.onClose = onClose;
                    this.onComplete = onComplete;
                    this.changed = changed;
                }

                @Override
                public Object invoke(Object composer, Object changedArg) {
                    invoke((w0.l_2) composer, ((Number) changedArg).intValue());
                    return u_2.a;
                }

                public final void invoke(w0.l_2 composer, int changedArg) {
                    // Passes the caller's original $changed, not dirty, with bit 0 set through
                    // F0_2.a, so the onClose check is worked out again on that pass.
                    receiver.Render(currentFeatureIndex, totalFeatures, onClose, onComplete, composer, F0_2.a(changed | 1));
                }
            }
            endRestartGroup.a(new RenderRestart(this, currentFeatureIndex, totalFeatures, onClose, onComplete, $changed));
        }
    }
}
