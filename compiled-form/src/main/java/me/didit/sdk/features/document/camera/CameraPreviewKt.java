/*
 * Hosts a CameraX PreviewView inside Compose and ties a camera session's start and stop to the
 * composable's lifetime. One PreviewView is remembered per call site and used by both the
 * DisposableEffect and the AndroidView, so the session and the screen share one view. The effect
 * starts the session through CameraStarter, either right away or after the next layout via
 * LayoutOnceListener, and returns a SessionDisposable that stops it. A BooleanRef created for each
 * run of the effect is shared by all three, so a start that waits for layout is dropped once that
 * run has been disposed.
 */
package me.didit.sdk.features.document.camera;

import A1.AndroidViewKt;

import F7.Unit;

import I0.Modifier;

import U.PreviewView;

import U7.Function1;
import U7.Function2;

import V7.BooleanRef;
import V7.Intrinsics;

import Y1.ViewCompat;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import e1.CompositionLocals;

import w0.Composer;
import w0.ComposerKt;
import w0.DisposableEffectResult;
import w0.DisposableEffectScope;
import w0.EffectsKt;
import w0.RecomposeScopeKt;
import w0.ScopeUpdateScope;

/**
 * Camera preview composable with session lifecycle management.
 *
 * Uses DisposableEffect to start the camera session once the preview is laid out
 * and to stop it when the composable leaves the tree.
 */
public final class CameraPreviewKt {

    /**
     * Bits in i2 mark parameters the caller left out, and i carries Compose's changed flags; both
     * are replayed unchanged when the restart scope recomposes this call.
     */
    public static final void CameraPreview(final CameraManager cameraManager, Modifier modifier, Function1<? super Exception, Unit> function1, Composer composer, final int i, final int i2) {
        Function1<? super Exception, Unit> function12;
        Intrinsics.checkNotNullParameter(cameraManager, "cameraManager");
        Composer composerImplStartRestartGroup = composer.startRestartGroup(-1865541619);
        // Bit 2 means no modifier was passed, so the empty Modifier.Companion is used; bit 4 means
        // no error callback, so IgnoreErrors is used.
        int i3 = i2 & 2;
        Modifier modifier2 = i3 != 0 ? Modifier.Companion : modifier;
        if ((i2 & 4) != 0) {
            function12 = IgnoreErrors.INSTANCE;
        } else {
            function12 = function1;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1865541619, i, -1, "me.didit.sdk.features.document.camera.CameraPreview (CameraPreview.kt:28)");
        }
        Context context = (Context) composerImplStartRestartGroup.consume(CompositionLocals.getLocalContext());
        final LifecycleOwner lifecycleOwner = (LifecycleOwner) composerImplStartRestartGroup.consume(CompositionLocals.getLocalLifecycleOwner());
        composerImplStartRestartGroup.startReplaceableGroup(-493294936);
        // The view is built only when the slot is still empty, so later recompositions reuse the
        // same PreviewView, and the session already bound to it, instead of creating a new one.
        Object objRememberedValue = composerImplStartRestartGroup.rememberedValue();
        if (objRememberedValue == Composer.Companion.getEmpty()) {
            PreviewView previewView = new PreviewView(context);
            // COMPATIBLE mode with FILL_CENTER scaling makes the camera image cover the whole
            // view, cropping the overflow around the centre.
            previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
            previewView.setScaleType(PreviewView.ScaleType.FILL_CENTER);
            objRememberedValue = previewView;
            composerImplStartRestartGroup.updateRememberedValue(objRememberedValue);
        }
        final PreviewView previewView2 = (PreviewView) objRememberedValue;
        composerImplStartRestartGroup.endReplaceableGroup();

        final Function1<? super Exception, Unit> function13 = function12;
        // Keyed on the lifecycle owner: if the owner changes, the old result is disposed (stopping
        // the session) before this block runs again for the new owner.
        EffectsKt.DisposableEffect(lifecycleOwner, new Function1<DisposableEffectScope, DisposableEffectResult>() {
            final CameraManager $cameraManager;
            final LifecycleOwner $lifecycleOwner;
            final Function1<? super Exception, Unit> $onError;
            final PreviewView $previewView;

            {
                this.$previewView = previewView2;
                this.$cameraManager = cameraManager;
                this.$lifecycleOwner = lifecycleOwner;
                this.$onError = function13;
            }

            @Override
            public final DisposableEffectResult invoke(DisposableEffectScope disposableEffectScope) {
                Intrinsics.checkNotNullParameter(disposableEffectScope, "$this$DisposableEffect");
                // Fresh flag for each run of the effect; SessionDisposable sets it, so a start
                // still waiting for layout sees it and does nothing.
                final BooleanRef booleanRef = new BooleanRef();

                // A view that already has a non-zero width and height can take the session at
                // once; otherwise the layout state decides whether to wait.
                if (this.$previewView.getWidth() <= 0 || this.$previewView.getHeight() <= 0) {
                    final PreviewView previewView3 = this.$previewView;
                    final CameraManager cameraManager2 = this.$cameraManager;
                    final LifecycleOwner lifecycleOwner2 = this.$lifecycleOwner;
                    final Function1<? super Exception, Unit> function14 = this.$onError;
                    // Not yet laid out, or a layout is pending, so the start is deferred to the
                    // next layout pass; a laid-out view with no pending layout starts now even if
                    // its size is zero.
                    if (!ViewCompat.isLaidOut(previewView3) || previewView3.isLayoutRequested()) {
                        previewView3.addOnLayoutChangeListener(new LayoutOnceListener(booleanRef, cameraManager2, lifecycleOwner2, previewView3, function14));
                    } else {
                        CameraStarter.startCamera(booleanRef, cameraManager2, lifecycleOwner2, previewView3, function14);
                    }
                } else {
                    CameraStarter.startCamera(booleanRef, this.$cameraManager, this.$lifecycleOwner, this.$previewView, this.$onError);
                }
                return new SessionDisposable(booleanRef, this.$cameraManager);
            }
        }, composerImplStartRestartGroup, 8);

        final PreviewView previewView3 = previewView2;
        // The factory hands back the remembered view rather than building one, which keeps the
        // effect and the displayed view on the same instance; i & 112 forwards only the changed
        // bits of the modifier parameter.
        AndroidViewKt.AndroidView(new Function1<Context, PreviewView>() {
            final PreviewView $previewView;

            {
                this.$previewView = previewView3;
            }

            @Override
            public final PreviewView invoke(Context context2) {
                Intrinsics.checkNotNullParameter(context2, "it");
                return this.$previewView;
            }
        }, modifier2, null, composerImplStartRestartGroup, i & 112, 4);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        final Modifier finalModifier = modifier2;
        final Function1<? super Exception, Unit> finalOnError = function12;
        // A null scope means nothing was read that could trigger recomposition, so there is
        // nothing to register.
        ScopeUpdateScope scopeUpdateScopeEndRestartGroup = composerImplStartRestartGroup.endRestartGroup();
        if (scopeUpdateScopeEndRestartGroup != null) {
            scopeUpdateScopeEndRestartGroup.updateScope(new Function2<Composer, Integer, Unit>() {
                final int $changed;
                final CameraManager $cameraManager;
                final int $default;
                final Modifier $modifier;
                final Function1<? super Exception, Unit> $onError;

                {
                    this.$cameraManager = cameraManager;
                    this.$modifier = finalModifier;
                    this.$onError = finalOnError;
                    this.$changed = i;
                    this.$default = i2;
                }

                @Override
                public Unit invoke(Composer composer2, Integer num) {
                    invoke(composer2, num.intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(Composer composer2, int i4) {
                    // Setting bit 0 of the changed flags forces this restarted call to be treated
                    // as changed, so it recomposes with the same camera manager, modifier,
                    // callback and defaults.
                    CameraPreviewKt.CameraPreview(this.$cameraManager, this.$modifier, this.$onError, composer2, RecomposeScopeKt.updateChangedFlags(this.$changed | 1), this.$default);
                }
            });
        }
    }
}
