/*
 * Singleton three-argument callable whose typed invoke takes a receiver, an l_2 composer and an
 * int, and passes the verification_ok string resource through f_2.a into I1_2.b. The Object
 * overload only casts and unboxes its arguments, then returns u_2.a.
 */
package me.didit.sdk.features.email.ui;

import F7.u_2;

import V7.p_2;
import V7.q_2;

import f0.V_2;

import i1.f_2;

import me.didit.sdk.R_2;

import u0.I1_2;

import w0.l_2;
import w0.o_2;

final class ComposableSingletons$EmailVerificationViewKt$1 extends q_2 implements U7.q_2 {
    public static final ComposableSingletons$EmailVerificationViewKt$1 INSTANCE = new ComposableSingletons$EmailVerificationViewKt$1();

    public ComposableSingletons$EmailVerificationViewKt$1() {
        super(3);
    }

    @Override // U7.q_2
    public Object invoke(Object obj, Object obj2, Object obj3) {
        invoke((V_2) obj, (l_2) obj2, ((Number) obj3).intValue());
        return u_2.a;
    }

    public final void invoke(V_2 TextButton, l_2 composer, int i) {
        p_2.f(TextButton, "$this$TextButton");
        // The mask 81 keeps bits 0, 4 and 6. For example, i = 16 gives 16, so if composer.t() is
        // also true the body ends after composer.B(). With i = 17 the result is 17, so the text
        // call runs.
        if ((i & 81) == 16 && composer.t()) {
            composer.B();
            return;
        }
        if (o_2.G()) {
            o_2.S(-191138331, i, -1, "me.didit.sdk.features.email.ui.ComposableSingletons$EmailVerificationViewKt.lambda-1.<anonymous> (EmailVerificationView.kt:93)");
        }
        I1_2.b(f_2.a(R_2.string.verification_ok, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
        if (o_2.G()) {
            o_2.R();
        }
    }
}
