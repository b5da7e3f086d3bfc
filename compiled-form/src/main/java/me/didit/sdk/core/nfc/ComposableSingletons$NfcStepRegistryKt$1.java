/*
 * Supplies the lambda that ComposableSingletons$NfcStepRegistryKt wraps into lambda_1 and that
 * CoreOnlyNfcRenderer passes as the last lambda of its u0.m_2.a call. The Object bridge unboxes
 * the flags, forwards them to the typed invoke and returns u_2.a.
 */
package me.didit.sdk.core.nfc;

import F7.u_2;

import V7.q_2;

import f0.V_2;

import i1.f_2;

import me.didit.sdk.R_2;

import u0.I1_2;

import w0.l_2;
import w0.o_2;

final class ComposableSingletons$NfcStepRegistryKt$1 extends q_2 implements U7.q_2 {

    public static final ComposableSingletons$NfcStepRegistryKt$1 INSTANCE = new ComposableSingletons$NfcStepRegistryKt$1();

    public final void invoke(V_2 Button, l_2 $composer, int $changed) {
        // 81 is 64+16+1, so with $changed exactly 16 and $composer.t() true, only B() runs and
        // I1_2.b is not called.
        if ((($changed & 81) == 16 && $composer.t())) {
            $composer.B();
        } else {
            if (o_2.G()) {
                o_2.S(-1211915163, $changed, -1, "me.didit.sdk.core.nfc.ComposableSingletons$NfcStepRegistryKt.lambda-1.<anonymous> (NfcStepRegistry.kt:128)");
            }
            I1_2.b(f_2.a(R_2.string.common_close, $composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
            if (o_2.G()) {
                o_2.R();
            }
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        invoke((V_2) obj, (l_2) obj2, (((Number) obj3).intValue()));
        return u_2.a;
    }

    public ComposableSingletons$NfcStepRegistryKt$1() {
        super(3);
    }
}
