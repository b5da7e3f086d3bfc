/*
 * Holds a shared two-input body, taking only a composer and changed, that resolves
 * R_2.string.document_upload_from with f_2.a and passes the text to I1_2.b. It is exposed as
 * lambda_3 under key 614226050.
 */
package me.didit.sdk.features.poa.ui;

import F7.u_2;

import U7.p_2;

import V7.q_2;

import i1.f_2;

import me.didit.sdk.R_2;

import u0.I1_2;

import w0.l_2;
import w0.o_2;

final class ComposableSingletons$PoaUploadScreenKt$3 extends q_2 implements p_2 {
    public static final ComposableSingletons$PoaUploadScreenKt$3 INSTANCE = new ComposableSingletons$PoaUploadScreenKt$3();

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((l_2) composer, ((Number) changed).intValue());
        return u_2.a;
    }

    public final void invoke(l_2 composer, int changed) {
        // Mask 11 keeps bits 0, 1 and 3, and 2 means only bit 1 of those is set: changed 6 gives 2
        // and may skip, while changed 3 gives 3 and always runs the body.
        if ((changed & 11) == 2 && composer.t()) {
            composer.B();
            return;
        }
        if (o_2.G()) {
            o_2.S(614226050, changed, -1, "me.didit.sdk.features.poa.ui.ComposableSingletons$PoaUploadScreenKt.lambda-3.<anonymous> (PoaUploadScreen.kt:461)");
        }
        I1_2.b(f_2.a(R_2.string.document_upload_from, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
        if (o_2.G()) {
            o_2.R();
        }
    }

    public ComposableSingletons$PoaUploadScreenKt$3() {
        // Passes 2 to match the composer and changed inputs of the typed invoke.
        super(2);
    }
}
