/*
 * Keeps one shared wrapper, made once at class load by c_2.c under key -404674262, the same key
 * the face-frame lambda passes to o_2.S. Its getter returns the wrapper.
 */
package me.didit.sdk.features.face.components;

import E0.c_2;

public final class ComposableSingletons$FaceFrameOverlayKt {
    public static final ComposableSingletons$FaceFrameOverlayKt INSTANCE = new ComposableSingletons$FaceFrameOverlayKt();
    public static U7.p_2 lambda_1 = c_2.c(-404674262, false, ComposableSingletons$FaceFrameOverlayKt$1.INSTANCE);

    public ComposableSingletons$FaceFrameOverlayKt() {
    }

    public final U7.p_2 getLambda_1$sdk_core_release() {
        return lambda_1;
    }
}
