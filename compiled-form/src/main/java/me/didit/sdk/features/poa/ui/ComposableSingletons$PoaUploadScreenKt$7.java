/*
 * Holds a shared body that turns R_2.string.common_cancel into text through f_2.a and passes it to
 * I1_2.b. It takes the receiver, the composer and changed. It is stored as lambda_7 under key
 * 223152118, and that key must stay equal to the o_2.S constant below.
 */
package me.didit.sdk.features.poa.ui;

import F7.u_2;

import V7.p_2;
import V7.q_2;

import f0.V_2;

import i1.f_2;

import me.didit.sdk.R_2;

import u0.I1_2;

import w0.l_2;
import w0.o_2;

final class ComposableSingletons$PoaUploadScreenKt$7 extends q_2 implements U7.q_2 {
    public static final ComposableSingletons$PoaUploadScreenKt$7 INSTANCE = new ComposableSingletons$PoaUploadScreenKt$7();

    @Override
    public Object invoke(Object rowScope, Object composer, Object changed) {
        invoke((V_2) rowScope, (l_2) composer, ((Number) changed).intValue());
        return u_2.a;
    }

    public final void invoke(V_2 TextButton, l_2 composer, int changed) {
        p_2.f(TextButton, "$this$TextButton");
        // Changed 18 masked by 81 gives 16, because bit 1 lies outside the mask, so this case can
        // return early.
        if ((changed & 81) == 16 && composer.t()) {
            composer.B();
            return;
        }
        if (o_2.G()) {
            o_2.S(223152118, changed, -1, "me.didit.sdk.features.poa.ui.ComposableSingletons$PoaUploadScreenKt.lambda-7.<anonymous> (PoaUploadScreen.kt:584)");
        }
        I1_2.b(f_2.a(R_2.string.common_cancel, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
        if (o_2.G()) {
            o_2.R();
        }
    }

    public ComposableSingletons$PoaUploadScreenKt$7() {
        super(3);
    }
}
