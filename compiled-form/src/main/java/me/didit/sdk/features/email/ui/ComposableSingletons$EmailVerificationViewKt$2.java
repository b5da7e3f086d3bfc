/*
 * Singleton two-argument callable whose invoke(composer, int) passes the verification_error_title
 * string resource through f_2.a into I1_2.b. The o_2.S and o_2.R pair runs only when o_2.G()
 * returns true.
 */
package me.didit.sdk.features.email.ui;

import F7.u_2;

import V7.q_2;

import i1.f_2;

import me.didit.sdk.R_2;

import u0.I1_2;

import w0.l_2;
import w0.o_2;

final class ComposableSingletons$EmailVerificationViewKt$2 extends q_2 implements U7.p_2 {
    public static final ComposableSingletons$EmailVerificationViewKt$2 INSTANCE = new ComposableSingletons$EmailVerificationViewKt$2();

    public ComposableSingletons$EmailVerificationViewKt$2() {
        super(2);
    }

    @Override // U7.p_2
    public Object invoke(Object obj, Object obj2) {
        invoke((l_2) obj, ((Number) obj2).intValue());
        return u_2.a;
    }

    public final void invoke(l_2 composer, int i) {
        // The mask 11 keeps bits 0, 1 and 3. With i = 2 the result is 2, so the call can return
        // early through composer.B() when composer.t() holds. With i = 3 the result is 3 and the
        // body runs.
        if ((i & 11) == 2 && composer.t()) {
            composer.B();
            return;
        }
        if (o_2.G()) {
            o_2.S(1965167007, i, -1, "me.didit.sdk.features.email.ui.ComposableSingletons$EmailVerificationViewKt.lambda-2.<anonymous> (EmailVerificationView.kt:86)");
        }
        I1_2.b(f_2.a(R_2.string.verification_error_title, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
        if (o_2.G()) {
            o_2.R();
        }
    }
}
