package me.didit.sdk.features.document.ui;

import F7.u_2;

import U7.a_2;

import V7.q_2;

/**
 * Callback that does nothing, passed as the last action of the UPLOAD_BACK screen.
 */
final class NoOpAction extends q_2 implements a_2 {
    /**
     * A single shared instance is enough, because the action holds no state.
     */
    public static final NoOpAction INSTANCE = new NoOpAction();

    public final void perform() {
    }

    @Override
    public Object invoke() {
        perform();
        return u_2.a;
    }

    public NoOpAction() {
        super(0);
    }
}
