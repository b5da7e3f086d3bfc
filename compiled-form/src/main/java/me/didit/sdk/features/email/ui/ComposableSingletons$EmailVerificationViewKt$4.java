/*
 * Singleton two-argument callable that builds an icon through c_2.a(b_2.a.a()). It passes that
 * icon, the description "Clear" and ThemeManager's secondary colour to O0_2.b, bracketed by o_2.S
 * and o_2.R only when o_2.G() holds.
 */
package me.didit.sdk.features.email.ui;

import F7.u_2;

import V7.q_2;

import me.didit.sdk.ui.theme.ThemeManager;

import p0.b_2;

import r0.c_2;

import u0.O0_2;

import w0.l_2;
import w0.o_2;

final class ComposableSingletons$EmailVerificationViewKt$4 extends q_2 implements U7.p_2 {
    public static final ComposableSingletons$EmailVerificationViewKt$4 INSTANCE = new ComposableSingletons$EmailVerificationViewKt$4();

    public ComposableSingletons$EmailVerificationViewKt$4() {
        super(2);
    }

    @Override // U7.p_2
    public Object invoke(Object obj, Object obj2) {
        invoke((l_2) obj, ((Number) obj2).intValue());
        return u_2.a;
    }

    public final void invoke(l_2 composer, int i) {
        // The early return happens only when i & 11 equals 2 and composer.t() is true. For
        // example, i = 2 can skip, while i = 0 or 3 always draws the icon.
        if ((i & 11) == 2 && composer.t()) {
            composer.B();
            return;
        }
        if (o_2.G()) {
            o_2.S(450983766, i, -1, "me.didit.sdk.features.email.ui.ComposableSingletons$EmailVerificationViewKt.lambda-4.<anonymous> (EmailVerificationView.kt:158)");
        }
        O0_2.b(c_2.a(b_2.a.a()), "Clear", null, ThemeManager.INSTANCE.getSecondary_0d7_KjU(), composer, 48, 4);
        if (o_2.G()) {
            o_2.R();
        }
    }
}
