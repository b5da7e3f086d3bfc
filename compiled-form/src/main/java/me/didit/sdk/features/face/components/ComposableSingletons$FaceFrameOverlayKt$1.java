/*
 * Singleton two-argument callable that loads the ic_viewfinder drawable through c_2.d. It passes
 * that drawable, the description "Capture", a modifier from f_2.r(i_2.a_5, h_2.l(31)) and
 * w0_2.b.a() to O0_2.a.
 */
package me.didit.sdk.features.face.components;

import F7.u_2;

import I0.i_2;

import O0.w0_2;

import V7.q_2;

import androidx.compose.foundation.layout.f_2;

import i1.c_2;

import me.didit.sdk.R_2;

import u0.O0_2;

import w0.l_2;
import w0.o_2;

import x1.h_2;

final class ComposableSingletons$FaceFrameOverlayKt$1 extends q_2 implements U7.p_2 {
    public static final ComposableSingletons$FaceFrameOverlayKt$1 INSTANCE = new ComposableSingletons$FaceFrameOverlayKt$1();

    public ComposableSingletons$FaceFrameOverlayKt$1() {
        super(2);
    }

    @Override // U7.p_2
    public Object invoke(Object obj, Object obj2) {
        invoke((l_2) obj, ((Number) obj2).intValue());
        return u_2.a;
    }

    public final void invoke(l_2 composer, int i) {
        // The early return happens only when i & 11 equals 2 and composer.t() is true. For
        // example, i = 2 can skip, while i = 3 gives 3 and draws the viewfinder.
        if ((i & 11) == 2 && composer.t()) {
            composer.B();
            return;
        }
        if (o_2.G()) {
            o_2.S(-404674262, i, -1, "me.didit.sdk.features.face.components.ComposableSingletons$FaceFrameOverlayKt.lambda-1.<anonymous> (FaceFrameOverlay.kt:193)");
        }
        O0_2.a(c_2.d(R_2.drawable.ic_viewfinder, composer, 0), "Capture", f_2.r(i_2.a_5, h_2.l(31)), w0_2.b.a(), composer, 3512, 0);
        if (o_2.G()) {
            o_2.R();
        }
    }
}
