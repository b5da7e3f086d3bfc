/*
 * Keeps the nine shared bodies as static fields, each built once at class load by c_2.c from a
 * key, false and the matching ComposableSingletons$PoaUploadScreenKt$N.INSTANCE. Each key equals
 * the number that class passes to o_2.S: lambda_1 and $1 both use 1612416892. The five fields
 * typed q_2 (lambda_1, 2, 4, 6 and 7) wrap bodies that take a receiver, and the four typed p_2
 * (lambda_3, 5, 8 and 9) wrap bodies that take only a composer and changed. The getters simply
 * return the fields.
 */
package me.didit.sdk.features.poa.ui;

import E0.c_2;

import U7.p_2;
import U7.q_2;

public final class ComposableSingletons$PoaUploadScreenKt {
    public static final ComposableSingletons$PoaUploadScreenKt INSTANCE = new ComposableSingletons$PoaUploadScreenKt();

    /**
     * When changing a body's key, change it here and in its class's o_2.S call together so the two
     * stay equal.
     */
    public static q_2 lambda_1 = c_2.c(1612416892, false, ComposableSingletons$PoaUploadScreenKt$1.INSTANCE);

    public static q_2 lambda_2 = c_2.c(-157054722, false, ComposableSingletons$PoaUploadScreenKt$2.INSTANCE);

    /**
     * Typed p_2, not q_2, because ComposableSingletons$PoaUploadScreenKt$3 takes two inputs and
     * passes 2 to its superclass.
     */
    public static p_2 lambda_3 = c_2.c(614226050, false, ComposableSingletons$PoaUploadScreenKt$3.INSTANCE);

    public static q_2 lambda_4 = c_2.c(-1915861389, false, ComposableSingletons$PoaUploadScreenKt$4.INSTANCE);

    public static p_2 lambda_5 = c_2.c(895413753, false, ComposableSingletons$PoaUploadScreenKt$5.INSTANCE);

    public static q_2 lambda_6 = c_2.c(-121676044, false, ComposableSingletons$PoaUploadScreenKt$6.INSTANCE);
    public static q_2 lambda_7 = c_2.c(223152118, false, ComposableSingletons$PoaUploadScreenKt$7.INSTANCE);

    public static p_2 lambda_8 = c_2.c(-1605368198, false, ComposableSingletons$PoaUploadScreenKt$8.INSTANCE);

    public static p_2 lambda_9 = c_2.c(556457450, false, ComposableSingletons$PoaUploadScreenKt$9.INSTANCE);

    /**
     * Each getter reads the static field at call time, so it returns whatever the field currently
     * holds.
     */
    public final q_2 getLambda_1$sdk_core_release() {
        return lambda_1;
    }

    public final q_2 getLambda_2$sdk_core_release() {
        return lambda_2;
    }

    public final p_2 getLambda_3$sdk_core_release() {
        return lambda_3;
    }

    public final q_2 getLambda_4$sdk_core_release() {
        return lambda_4;
    }

    public final p_2 getLambda_5$sdk_core_release() {
        return lambda_5;
    }

    public final q_2 getLambda_6$sdk_core_release() {
        return lambda_6;
    }

    public final q_2 getLambda_7$sdk_core_release() {
        return lambda_7;
    }

    public final p_2 getLambda_8$sdk_core_release() {
        return lambda_8;
    }

    public final p_2 getLambda_9$sdk_core_release() {
        return lambda_9;
    }
}
