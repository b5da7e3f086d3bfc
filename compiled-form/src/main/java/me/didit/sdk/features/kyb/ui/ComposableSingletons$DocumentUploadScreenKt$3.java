/*
 * A two-argument function object with no scope parameter, whose body passes the
 * document_upload_from string resource to I1_2.b. The shared INSTANCE is wrapped as lambda_3.
 */
package me.didit.sdk.features.kyb.ui;

import F7.u_2;

import U7.p_2;

import V7.q_2;

import i1.f_2;

import me.didit.sdk.R_2;

import u0.I1_2;

import w0.l_2;
import w0.o_2;

/* compiled from: DocumentUploadScreen.kt */
final class ComposableSingletons$DocumentUploadScreenKt$3 extends q_2 implements p_2 {
    public static final ComposableSingletons$DocumentUploadScreenKt$3 INSTANCE = new ComposableSingletons$DocumentUploadScreenKt$3();

    public ComposableSingletons$DocumentUploadScreenKt$3() {
        // super(2) matches the two-argument invoke below. The other two entries pass 3.
        super(2);
    }

    @Override
    public /* bridge */ /* synthetic */ Object invoke(Object composer, Object changed) {
        invoke((l_2) composer, ((Number) changed).intValue());
        return u_2.a;
    }

    public final void invoke(l_2 composer, int changed) {
        // With no scope argument the mask is 11, which keeps bits 0, 1 and 3. Changed 2 and
        // changed 6 both give 2 and may skip. Changed 3 gives 3 and always runs the body.
        if ((changed & 11) == 2 && composer.t()) {
            composer.B();
            return;
        }
        if (o_2.G()) {
            o_2.S(2135722435, changed, -1, "me.didit.sdk.features.kyb.ui.ComposableSingletons$DocumentUploadScreenKt.lambda-3.<anonymous> (DocumentUploadScreen.kt:395)");
        }
        I1_2.b(f_2.a(R_2.string.document_upload_from, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
        if (o_2.G()) {
            o_2.R();
        }
    }
}
