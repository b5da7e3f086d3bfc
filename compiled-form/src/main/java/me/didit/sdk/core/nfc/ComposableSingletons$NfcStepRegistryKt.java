/*
 * Holds lambda_1, built once at class load by passing -1211915163, false and the $1 INSTANCE to
 * c_2.c; CoreOnlyNfcRenderer reads it through the getter.
 */
package me.didit.sdk.core.nfc;

import E0.c_2;

import U7.q_2;

public final class ComposableSingletons$NfcStepRegistryKt {

    public static final ComposableSingletons$NfcStepRegistryKt INSTANCE = new ComposableSingletons$NfcStepRegistryKt();
    public static q_2 lambda_1
            = c_2.c(-1211915163, false, ComposableSingletons$NfcStepRegistryKt$1.INSTANCE);

    public final q_2 getLambda_1$sdk_core_release() {
        return lambda_1;
    }
}
