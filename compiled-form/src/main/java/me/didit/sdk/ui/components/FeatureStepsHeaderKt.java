/*
 * Draws the top bar of a multi-step flow as a fixed-height row holding a back slot, a middle slot
 * and a close slot. FeatureStepsHeader reads ThemeManager.getHideProgressBar to choose between
 * HorizontalProgressBar and a weighted spacer. When that flag is set and both callbacks are null,
 * it emits nothing and returns early. Click handlers are wrapped in remembered lambdas that are
 * rebuilt only when their callback's slot is marked changed. A restart lambda reruns the function
 * with the same arguments when its scope is invalidated.
 */
package me.didit.sdk.ui.components;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import androidx.compose.foundation.ClickableKt;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;

import androidx.compose.runtime.Applier;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.LayoutKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.node.SkippableUpdater;
import androidx.compose.ui.node.Updater;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.unit.DpKt;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.ArrowBackKt;
import androidx.compose.material.icons.filled.CloseKt;
import androidx.compose.material3.IconKt;

import me.didit.sdk.ui.theme.DiditDimensions;
import me.didit.sdk.ui.theme.ThemeManager;

public final class FeatureStepsHeaderKt {

    /**
     * currentStep and totalSteps are passed straight to HorizontalProgressBar. onBack and onClose
     * default to null, and a null callback replaces its icon with a 20 dp spacer. The $default
     * bits are 4 for onBack, 8 for onClose and 16 for modifier.
     */
    public static final void FeatureStepsHeader(final int currentStep, final int totalSteps, Function0<Unit> onBack, Function0<Unit> onClose, Modifier modifier, Composer $composer, final int $changed, final int $default) {
        Function0<Unit> onBack2;
        Function0<Unit> onClose2;
        Modifier modifier2;
        Composer $composer2 = $composer.startRestartGroup(-118164547);
        int $dirty = $changed;
        if (($default & 1) != 0) {
            $dirty |= 6;
        } else if (($changed & 14) == 0) {
            $dirty |= $composer2.changed(currentStep) ? 4 : 2;
        }
        if (($default & 2) != 0) {
            $dirty |= 48;
        } else if (($changed & 112) == 0) {
            $dirty |= $composer2.changed(totalSteps) ? 32 : 16;
        }
        int onBackDefaulted = $default & 4;
        if (onBackDefaulted != 0) {
            $dirty |= 384;
            onBack2 = onBack;
        } else if (($changed & 896) == 0) {
            onBack2 = onBack;
            // Callbacks are compared with changedInstance, which tests identity, so passing a new
            // lambda object counts as a change even if it does the same thing.
            $dirty |= $composer2.changedInstance(onBack2) ? 256 : 128;
        } else {
            onBack2 = onBack;
        }
        int onCloseDefaulted = $default & 8;
        if (onCloseDefaulted != 0) {
            $dirty |= 3072;
            onClose2 = onClose;
        } else if (($changed & 7168) == 0) {
            onClose2 = onClose;
            $dirty |= $composer2.changedInstance(onClose2) ? 2048 : 1024;
        } else {
            onClose2 = onClose;
        }
        int modifierDefaulted = $default & 16;
        if (modifierDefaulted != 0) {
            $dirty |= 24576;
            modifier2 = modifier;
        } else if (($changed & 57344) == 0) {
            modifier2 = modifier;
            $dirty |= $composer2.changed(modifier2) ? 16384 : 8192;
        } else {
            modifier2 = modifier;
        }
        // There are five slots here. Mask 46811 keeps bit 0 plus the low and high bit of each
        // slot, and 9362 is 2+16+128+1024+8192, meaning every argument was reported same. Only
        // then, and only while the composer is skipping, is the previous output reused.
        if (($dirty & 46811) == 9362 && $composer2.getSkipping()) {
            $composer2.skipToGroupEnd();
        } else {
            if (onBackDefaulted != 0) {
                onBack2 = null;
            }
            if (onCloseDefaulted != 0) {
                onClose2 = null;
            }
            if (modifierDefaulted != 0) {
                modifier2 = Modifier.Companion;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-118164547, $dirty, -1, "me.didit.sdk.ui.components.FeatureStepsHeader (FeatureStepsHeader.kt:46)");
            }
            ThemeManager themeManager = ThemeManager.INSTANCE;
            // Nothing to show: no progress bar and no buttons
            if (themeManager.getHideProgressBar() && onBack2 == null && onClose2 == null) {
                // This return bypasses the common tail below. It therefore ends the trace, closes
                // the restart group and registers its own restart lambda. Without those steps the
                // group would stay open, and this call could not be rerun when its scope is
                // invalidated.
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
                ScopeUpdateScope emptyRestartGroup = $composer2.endRestartGroup();
                if (emptyRestartGroup != null) {
                    final Function0<Unit> restartOnBack = onBack2;
                    final Function0<Unit> restartOnClose = onClose2;
                    final Modifier restartModifier = modifier2;
                    final class EmptyHeaderRestart extends Lambda implements Function2 {
                        EmptyHeaderRestart() {
                            super(2);
                        }

                        @Override
                        public Object invoke(Object p1, Object p2) {
                            invoke((Composer) p1, ((Number) p2).intValue());
                            return Unit.INSTANCE;
                        }

                        public final void invoke(Composer $composer3, int $changed2) {
                            FeatureStepsHeaderKt.FeatureStepsHeader(currentStep, totalSteps, restartOnBack, restartOnClose, restartModifier, $composer3, RecomposeScopeImplKt.updateChangedFlags($changed | 1), $default);
                        }
                    }
                    emptyRestartGroup.updateScope(new EmptyHeaderRestart());
                }
                return;
            }
            // The row fills the width and is 36 dp high, with spacingLG on the left and right. The
            // padding_VpY3zN4$default mask 2 leaves vertical padding at its default. The
            // padding_qDBjuR0$default mask 13 (0b1101) supplies only the second argument, which
            // adds spacingXS on top.
            Modifier headerModifier = PaddingKt.padding_qDBjuR0$default(PaddingKt.padding_VpY3zN4$default(SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth$default(modifier2, 0.0f, 1, null), DpKt.getDp(36)), DiditDimensions.INSTANCE.getSpacingLG_D9Ej5fM(), 0.0f, 2, null), 0.0f, DiditDimensions.INSTANCE.getSpacingXS_D9Ej5fM(), 0.0f, 0.0f, 13, null);
            // spacingLG also separates the three children.
            Arrangement.Horizontal horizontalArrangement = Arrangement.INSTANCE.spacedBy(DiditDimensions.INSTANCE.getSpacingLG_D9Ej5fM());
            Alignment.Vertical centerVertically = Alignment.Companion.getCenterVertically();
            $composer2.startReplaceableGroup(693286680);
            MeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(horizontalArrangement, centerVertically, $composer2, 54);
            $composer2.startReplaceableGroup(-1323940314);
            int $changed$iv = ComposablesKt.getCurrentCompositeKeyHash($composer2, 0);
            CompositionLocalMap localMap$iv = $composer2.getCurrentCompositionLocalScope();
            ComposeUiNode.Companion companion = ComposeUiNode.Companion;
            Function0 factory$iv$iv = companion.getConstructor();
            Function3 materializerOf = LayoutKt.materializerOf(headerModifier);
            if (!($composer2.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
            }
            $composer2.startReusableNode();
            if ($composer2.getInserting()) {
                $composer2.createNode(factory$iv$iv);
            } else {
                $composer2.useNode();
            }
            Composer $this$m$iv$iv = Updater.constructor_impl($composer2);
            Updater.set_impl($this$m$iv$iv, rowMeasurePolicy, companion.getSetMeasurePolicy());
            Updater.set_impl($this$m$iv$iv, localMap$iv, companion.getSetResolvedCompositionLocals());
            Function2 setCompositeKeyHash$iv$iv = companion.getSetCompositeKeyHash();
            if ($this$m$iv$iv.getInserting() || !Intrinsics.areEqual($this$m$iv$iv.rememberedValue(), Integer.valueOf($changed$iv))) {
                $this$m$iv$iv.updateRememberedValue(Integer.valueOf($changed$iv));
                $this$m$iv$iv.apply(Integer.valueOf($changed$iv), setCompositeKeyHash$iv$iv);
            }
            materializerOf.invoke(SkippableUpdater.box_impl(SkippableUpdater.constructor_impl($composer2)), $composer2, 0);
            $composer2.startReplaceableGroup(2058660585);
            RowScopeInstance rowScope = RowScopeInstance.INSTANCE;
            // The back slot shows the icon when onBack is given and otherwise a spacer of the same
            // 20 dp, so the middle element keeps its position.
            if (onBack2 != null) {
                $composer2.startReplaceableGroup(2117028995);
                ImageVector backIcon = ArrowBackKt.getArrowBack(Icons.AutoMirrored.Filled.INSTANCE);
                long backTint = themeManager.getPrimary_0d7_KjU();
                Modifier backModifier = SizeKt.size_3ABfNKs(Modifier.Companion, DpKt.getDp(20));
                $composer2.startReplaceableGroup(2117029280);
                // The onBack slot of $dirty equals 256 only when that value is marked different.
                // The click wrapper is rebuilt then, or when nothing has been remembered yet.
                // Otherwise the wrapper from the previous composition is reused, which keeps the
                // clickable input stable.
                boolean invalid$iv = ($dirty & 896) == 256;
                Object it$iv = $composer2.rememberedValue();
                if (invalid$iv || it$iv == Composer.Companion.getEmpty()) {
                    final Function0<Unit> backAction = onBack2;
                    final class BackClick extends Lambda implements Function0 {
                        BackClick() {
                            super(0);
                        }

                        @Override
                        public Object invoke() {
                            invoke2();
                            return Unit.INSTANCE;
                        }

                        public final void invoke2() {
                            backAction.invoke();
                        }
                    }
                    it$iv = new BackClick();
                    $composer2.updateRememberedValue(it$iv);
                }
                $composer2.endReplaceableGroup();
                // clickable$default mask 7 leaves enabled, onClickLabel and role at their
                // defaults, so only onClick is supplied.
                IconKt.Icon(backIcon, "Back", ClickableKt.clickable$default(backModifier, false, (String) null, null, (Function0) it$iv, 7, (Object) null), backTint, $composer2, 48, 0);
                $composer2.endReplaceableGroup();
            } else {
                $composer2.startReplaceableGroup(2117029322);
                SpacerKt.Spacer(SizeKt.width_3ABfNKs(Modifier.Companion, DpKt.getDp(20)), $composer2, 6);
                $composer2.endReplaceableGroup();
            }
            // When the progress bar is hidden, a weight-1 spacer takes its place and keeps the
            // close slot at the right end.
            if (themeManager.getHideProgressBar()) {
                $composer2.startReplaceableGroup(2117029430);
                SpacerKt.Spacer(RowScope.weight$default(rowScope, Modifier.Companion, 1.0f, false, 2, null), $composer2, 0);
                $composer2.endReplaceableGroup();
            } else {
                $composer2.startReplaceableGroup(2117029498);
                // $dirty & 126 forwards the currentStep and totalSteps slots, which are also the
                // bar's first two parameters, so the bar can skip when neither has changed.
                HorizontalProgressBarKt.HorizontalProgressBar(currentStep, totalSteps, RowScope.weight$default(rowScope, Modifier.Companion, 1.0f, false, 2, null), $composer2, $dirty & 126, 0);
                $composer2.endReplaceableGroup();
            }
            if (onClose2 != null) {
                $composer2.startReplaceableGroup(2117029720);
                ImageVector closeIcon = CloseKt.getClose(Icons.Filled.INSTANCE);
                long closeTint = themeManager.getPrimary_0d7_KjU();
                Modifier closeModifier = SizeKt.size_3ABfNKs(Modifier.Companion, DpKt.getDp(20));
                $composer2.startReplaceableGroup(2117029981);
                // Same rule as for onBack, using the onClose slot: 7168 masks that slot and 2048
                // marks it as different.
                boolean invalid$iv2 = ($dirty & 7168) == 2048;
                Object it$iv2 = $composer2.rememberedValue();
                if (invalid$iv2 || it$iv2 == Composer.Companion.getEmpty()) {
                    final Function0<Unit> closeAction = onClose2;
                    final class CloseClick extends Lambda implements Function0 {
                        CloseClick() {
                            super(0);
                        }

                        @Override
                        public Object invoke() {
                            invoke2();
                            return Unit.INSTANCE;
                        }

                        public final void invoke2() {
                            closeAction.invoke();
                        }
                    }
                    it$iv2 = new CloseClick();
                    $composer2.updateRememberedValue(it$iv2);
                }
                $composer2.endReplaceableGroup();
                IconKt.Icon(closeIcon, "Close", ClickableKt.clickable$default(closeModifier, false, (String) null, null, (Function0) it$iv2, 7, (Object) null), closeTint, $composer2, 48, 0);
                $composer2.endReplaceableGroup();
            } else {
                // Mirrors the back-slot spacer so the middle element stays centered between equal
                // widths.
                $composer2.startReplaceableGroup(2117030024);
                SpacerKt.Spacer(SizeKt.width_3ABfNKs(Modifier.Companion, DpKt.getDp(20)), $composer2, 6);
                $composer2.endReplaceableGroup();
            }
            // Closes the Row's groups and node in the reverse order of opening.
            $composer2.endReplaceableGroup();
            $composer2.endNode();
            $composer2.endReplaceableGroup();
            $composer2.endReplaceableGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // Shared tail for the skip path and the full path.
        ScopeUpdateScope endRestartGroup = $composer2.endRestartGroup();
        if (endRestartGroup != null) {
            final Function0<Unit> restartOnBack = onBack2;
            final Function0<Unit> restartOnClose = onClose2;
            final Modifier restartModifier = modifier2;
            final class FeatureStepsHeaderRestart extends Lambda implements Function2 {
                FeatureStepsHeaderRestart() {
                    super(2);
                }

                @Override
                public Object invoke(Object p1, Object p2) {
                    invoke((Composer) p1, ((Number) p2).intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(Composer $composer3, int $changed2) {
                    // Setting bit 0 in the flags keeps the rerun off the skip path. The original
                    // $default is passed so omitted callbacks default to null again.
                    FeatureStepsHeaderKt.FeatureStepsHeader(currentStep, totalSteps, restartOnBack, restartOnClose, restartModifier, $composer3, RecomposeScopeImplKt.updateChangedFlags($changed | 1), $default);
                }
            }
            endRestartGroup.updateScope(new FeatureStepsHeaderRestart());
        }
    }
}
