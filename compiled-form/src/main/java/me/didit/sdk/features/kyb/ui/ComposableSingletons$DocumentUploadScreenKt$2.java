/*
 * Works like the photo-library entry, but the body passes the document_browse_files string
 * resource to I1_2.b. Its INSTANCE becomes lambda_2 in ComposableSingletons$DocumentUploadScreenKt
 * under the key -299145017.
 */
package me.didit.sdk.features.kyb.ui;

import F7.u_2;

import V7.p_2;
import V7.q_2;

import f0.V_2;

import i1.f_2;

import me.didit.sdk.R_2;

import u0.I1_2;

import w0.l_2;
import w0.o_2;

/* compiled from: DocumentUploadScreen.kt */
final class ComposableSingletons$DocumentUploadScreenKt$2 extends q_2 implements U7.q_2 {
    public static final ComposableSingletons$DocumentUploadScreenKt$2 INSTANCE = new ComposableSingletons$DocumentUploadScreenKt$2();

    public ComposableSingletons$DocumentUploadScreenKt$2() {
        super(3);
    }

    @Override
    public /* bridge */ /* synthetic */ Object invoke(Object buttonScope, Object composer, Object changed) {
        invoke((V_2) buttonScope, (l_2) composer, ((Number) changed).intValue());
        return u_2.a;
    }

    public final void invoke(V_2 buttonScope, l_2 composer, int changed) {
        // p_2.f receives buttonScope with the label "$this$TextButton" before the skip check, so
        // this call happens even when the body is skipped.
        p_2.f(buttonScope, "$this$TextButton");
        // Example: changed 18 masks to 16 and may skip. Changed 80 masks to 80 and runs.
        if ((changed & 81) == 16 && composer.t()) {
            composer.B();
            return;
        }
        // The S call here and the R call at the end sit under the same o_2.G() check, so they are
        // made together or not at all.
        if (o_2.G()) {
            o_2.S(-299145017, changed, -1, "me.didit.sdk.features.kyb.ui.ComposableSingletons$DocumentUploadScreenKt.lambda-2.<anonymous> (DocumentUploadScreen.kt:417)");
        }
        I1_2.b(f_2.a(R_2.string.document_browse_files, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
        if (o_2.G()) {
            o_2.R();
        }
    }
}
