/*
 * Holds one shared wrapped instance for each of the five email-view lambda classes. Each instance
 * is built once at class load by c_2.c under the same key that the lambda later passes to o_2.S,
 * and each is exposed through its own getter.
 */
package me.didit.sdk.features.email.ui;

import E0.c_2;

import U7.q_2;

public final class ComposableSingletons$EmailVerificationViewKt {
    public static final ComposableSingletons$EmailVerificationViewKt INSTANCE = new ComposableSingletons$EmailVerificationViewKt();
    /**
     * lambda_1 is typed U7.q_2 because its lambda takes three arguments; lambda_2 through lambda_5
     * are U7.p_2. The fields are public and non-final, so each getter returns whatever is
     * currently stored, not necessarily the value built at load.
     */
    public static q_2 lambda_1 = c_2.c(-191138331, false, ComposableSingletons$EmailVerificationViewKt$1.INSTANCE);
    public static U7.p_2 lambda_2 = c_2.c(1965167007, false, ComposableSingletons$EmailVerificationViewKt$2.INSTANCE);
    public static U7.p_2 lambda_3 = c_2.c(55902608, false, ComposableSingletons$EmailVerificationViewKt$3.INSTANCE);
    public static U7.p_2 lambda_4 = c_2.c(450983766, false, ComposableSingletons$EmailVerificationViewKt$4.INSTANCE);
    public static U7.p_2 lambda_5 = c_2.c(-927051679, false, ComposableSingletons$EmailVerificationViewKt$5.INSTANCE);

    public ComposableSingletons$EmailVerificationViewKt() {
    }

    public final q_2 getLambda_1$sdk_core_release() {
        return lambda_1;
    }

    public final U7.p_2 getLambda_2$sdk_core_release() {
        return lambda_2;
    }

    public final U7.p_2 getLambda_3$sdk_core_release() {
        return lambda_3;
    }

    public final U7.p_2 getLambda_4$sdk_core_release() {
        return lambda_4;
    }

    public final U7.p_2 getLambda_5$sdk_core_release() {
        return lambda_5;
    }
}
