package me.didit.sdk.features.document.camera;

import F7.Unit;

import U7.Function1;

import V7.Intrinsics;
import V7.Lambda;

/**
 * Default error callback; it checks that the exception is non-null and otherwise does nothing.
 */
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
        super(1);
    }
}
