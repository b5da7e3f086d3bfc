package me.didit.sdk.features.document.ui;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Callback that does nothing, passed as the last action of the UPLOAD_BACK screen.
 */
final class NoOpAction extends Lambda<Unit> implements Function0<Unit> {
    /**
     * A single shared instance is enough, because the action holds no state.
     */
    public static final NoOpAction INSTANCE = new NoOpAction();

    public final void perform() {
    }

    @Override
    public Unit invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public NoOpAction() {
        super(0);
    }
}
