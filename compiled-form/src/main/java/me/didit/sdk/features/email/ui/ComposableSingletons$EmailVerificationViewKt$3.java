/*
 * Singleton two-argument callable that looks up the email_placeholder string and takes
 * DiditTypography's body style and DiditColors' gray400 value. It hands all three, plus the
 * composer, to I1_2.b.
 */
package me.didit.sdk.features.email.ui;

import F7.u_2;

import V7.q_2;

import i1.f_2;

import l1.F_2;

import me.didit.sdk.R_2;
import me.didit.sdk.ui.theme.DiditColors;
import me.didit.sdk.ui.theme.DiditTypography;

import u0.I1_2;

import w0.l_2;
import w0.o_2;

final class ComposableSingletons$EmailVerificationViewKt$3 extends q_2 implements U7.p_2 {
    public static final ComposableSingletons$EmailVerificationViewKt$3 INSTANCE = new ComposableSingletons$EmailVerificationViewKt$3();

    public ComposableSingletons$EmailVerificationViewKt$3() {
        super(2);
    }

    @Override // U7.p_2
    public Object invoke(Object obj, Object obj2) {
        invoke((l_2) obj, ((Number) obj2).intValue());
        return u_2.a;
    }

    public final void invoke(l_2 composer, int i) {
        // Uses the same early-return test as the other two-argument lambdas here: only when i & 11
        // equals 2 and composer.t() is true does it call composer.B() and skip the body.
        if ((i & 11) == 2 && composer.t()) {
            composer.B();
            return;
        }
        if (o_2.G()) {
            o_2.S(55902608, i, -1, "me.didit.sdk.features.email.ui.ComposableSingletons$EmailVerificationViewKt.lambda-3.<anonymous> (EmailVerificationView.kt:149)");
        }
        String placeholder = f_2.a(R_2.string.email_placeholder, composer, 0);
        F_2 body = DiditTypography.INSTANCE.getBody();
        // 65530 differs from the 131070 used by the sibling text calls by bits 2 and 16. Counting
        // from 0, those are the same positions as the colour and style arguments filled in here.
        // The 384 replaces the sibling calls' 0 in the slot after the composer.
        I1_2.b(placeholder, null, DiditColors.INSTANCE.getGray400_0d7_KjU(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, body, composer, 384, 0, 65530);
        if (o_2.G()) {
            o_2.R();
        }
    }
}
