/*
 * Default error callback for CameraPreview: it takes an exception, checks only that it is
 * non-null, and discards it.
 */
package me.didit.sdk.features.document.camera;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class IgnoreErrors extends Lambda implements Function1 {
    public static final IgnoreErrors INSTANCE = new IgnoreErrors();

    public final void invoke(Exception it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }

    @Override
    public Object invoke(Object o) {
        invoke((Exception) o);
        return Unit.INSTANCE;
    }

    public IgnoreErrors() {
        // Arity 1 marks this as a one-argument function.
        super(1);
    }
}
