/*
 * Holds one wrapped copy of each of the three function objects above. Each is built once, when the
 * class initialises, by c_2.c with false. lambda_1 and lambda_2 take three arguments and lambda_3
 * takes two. The getters return whatever each static field holds at the time of the call.
 */
package me.didit.sdk.features.kyb.ui;

import E0.c_2;

import U7.p_2;
import U7.q_2;

/* compiled from: DocumentUploadScreen.kt */
public final class ComposableSingletons$DocumentUploadScreenKt {
    public static final ComposableSingletons$DocumentUploadScreenKt INSTANCE = new ComposableSingletons$DocumentUploadScreenKt();
    /**
     * The first argument to c_2.c repeats the key that the matching function body passes to o_2.S.
     */
    public static q_2 lambda_1 = c_2.c(-1280099831, false, ComposableSingletons$DocumentUploadScreenKt$1.INSTANCE);
    public static q_2 lambda_2 = c_2.c(-299145017, false, ComposableSingletons$DocumentUploadScreenKt$2.INSTANCE);
    public static p_2 lambda_3 = c_2.c(2135722435, false, ComposableSingletons$DocumentUploadScreenKt$3.INSTANCE);

    public final q_2 getLambda_1$sdk_core_release() {
        return lambda_1;
    }

    public final q_2 getLambda_2$sdk_core_release() {
        return lambda_2;
    }

    public final p_2 getLambda_3$sdk_core_release() {
        return lambda_3;
    }
}
