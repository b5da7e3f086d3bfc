/*
 * Singleton two-argument callable that builds an icon from g_2.a(b_2.a.a()) and reads
 * ThemeManager's secondary colour. It passes both, with the description "Edit email" and a
 * modifier from f_2.r, to O0_2.b.
 */
package me.didit.sdk.features.email.ui;

import F7.u_2;

import I0.i_2;

import S0.d_2;

import V7.q_2;

import androidx.compose.foundation.layout.f_2;

import me.didit.sdk.ui.theme.ThemeManager;

import p0.b_2;

import r0.g_2;

import u0.O0_2;

import w0.l_2;
import w0.o_2;

import x1.h_2;

final class ComposableSingletons$EmailVerificationViewKt$5 extends q_2 implements U7.p_2 {
    public static final ComposableSingletons$EmailVerificationViewKt$5 INSTANCE = new ComposableSingletons$EmailVerificationViewKt$5();

    public ComposableSingletons$EmailVerificationViewKt$5() {
        super(2);
    }

    @Override // U7.p_2
    public Object invoke(Object obj, Object obj2) {
        invoke((l_2) obj, ((Number) obj2).intValue());
        return u_2.a;
    }

    public final void invoke(l_2 composer, int i) {
        if ((i & 11) == 2 && composer.t()) {
            composer.B();
            return;
        }
        if (o_2.G()) {
            o_2.S(-927051679, i, -1, "me.didit.sdk.features.email.ui.ComposableSingletons$EmailVerificationViewKt.lambda-5.<anonymous> (EmailVerificationView.kt:245)");
        }
        d_2 icon = g_2.a(b_2.a.a());
        long secondary = ThemeManager.INSTANCE.getSecondary_0d7_KjU();
        // Unlike the Clear icon call, this one fills the modifier slot with f_2.r(i_2.a_5,
        // h_2.l(16)). Its flag arguments are 432 and 0 instead of 48 and 4.
        O0_2.b(icon, "Edit email", f_2.r(i_2.a_5, h_2.l(16)), secondary, composer, 432, 0);
        if (o_2.G()) {
            o_2.R();
        }
    }
}
