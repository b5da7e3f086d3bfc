/*
 * Builds a processing screen from Compose-style calls and exposes it as the public
 * ProcessingScreen function. ProcessingScreen works out which of its arguments changed, then
 * passes a content lambda to ScreenContainer. That lambda draws a steps header, a centred column
 * holding a g1_2 element, a title, a description and one VerificationCheckItem row, and then a
 * footer. Both functions end the same way: when the x() scope is non-null, they register a local
 * class that calls the function again with the same arguments.
 */
package me.didit.sdk.features.kyb.ui;

import F7.u_2;

import I0.c_2;
import I0.i_2;

import U7.a_2;

import V7.p_2;
import V7.q_2;

import androidx.compose.foundation.layout.e_2;
import androidx.compose.foundation.layout.f_2;

import b1.D_2;
import b1.v_2;

import d1.g_2;

import f0.U_2;
import f0.W_2;
import f0.Z_2;
import f0.b_2;
import f0.k_2;
import f0.m_2;

import me.didit.sdk.R_2;
import me.didit.sdk.features.kyb.KybCoordinator;
import me.didit.sdk.ui.components.FeatureStepsHeaderKt;
import me.didit.sdk.ui.components.PoweredByViewKt;
import me.didit.sdk.ui.components.ScreenContainerKt;
import me.didit.sdk.ui.theme.DiditDimensions;
import me.didit.sdk.ui.theme.DiditTypography;
import me.didit.sdk.ui.theme.ThemeManager;

import u0.I1_2;
import u0.g1_2;

import w0.F0_2;
import w0.P0_2;
import w0.R0_2;
import w0.l_2;
import w0.o_2;
import w0.v1_2;
import w0.w_2;

import w1.j_2;

public final class ProcessingScreenKt {
    public static final void ProcessingScreen(final KybCoordinator coordinator, final int currentStep, final int totalSteps, a_2 onClose, l_2 composer, final int changed, final int defaults) {
        p_2.f(coordinator, "coordinator");
        l_2 restartComposer = composer.q(573681977);
        // Compose change-tracking bits for each parameter
        int dirty;
        // Setting bit 2 of defaults fills the whole currentStep slot (48 = 16|32), so h is never
        // consulted for it.
        if ((defaults & 2) != 0) {
            dirty = changed | 48;
        } else if ((changed & 112) == 0) {
            dirty = changed | (restartComposer.h(currentStep) ? 32 : 16);
        } else {
            dirty = changed;
        }
        if ((defaults & 4) != 0) {
            dirty |= 384;
        } else if ((changed & 896) == 0) {
            dirty |= restartComposer.h(totalSteps) ? 256 : 128;
        }
        if ((defaults & 8) != 0) {
            dirty |= 3072;
        } else if ((changed & 7168) == 0) {
            dirty |= restartComposer.k(onClose) ? 2048 : 1024;
        }
        // The body is skipped only when defaults bit 1 is set, t() is true and the masked bits
        // equal 1168 (16+128+1024). That happens when all three slots took their lower value and
        // the other masked bits are clear; any upper value changes the sum and the body runs.
        if ((defaults & 1) == 1 && (dirty & 5851) == 1168 && restartComposer.t()) {
            restartComposer.B();
        } else {
            if ((defaults & 8) != 0) {
                // Bit 8 of defaults means no onClose was supplied, so it becomes null before being
                // captured.
                onClose = null;
            }
            // The captured copy is taken after the possible reset, so the header sees null
            // whenever the default applied.
            final a_2 onClose2 = onClose;
            if (o_2.G()) {
                o_2.S(573681977, dirty, -1, "me.didit.sdk.features.kyb.ui.ProcessingScreen (ProcessingScreen.kt:33)");
            }
            // This local class is the three-argument content body handed to ScreenContainer, with
            // the ScreenContainer receiver as its first argument.
            final class ProcessingContent extends q_2 implements U7.q_2 {
                ProcessingContent() {
                    super(3);
                }

                @Override
                public Object invoke(Object obj, Object obj2, Object obj3) {
                    // The untyped bridge unboxes the third argument to an int before delegating
                    // and always returns u_2.a.
                    invoke((f0.l_2) obj, (l_2) obj2, ((Number) obj3).intValue());
                    return u_2.a;
                }

                public final void invoke(f0.l_2 ScreenContainer, l_2 composer2, int changed2) {
                    p_2.f(ScreenContainer, "$this$ScreenContainer");
                    // The receiver gets the same slot scheme: 4 if R reports true, otherwise 2.
                    if ((changed2 & 14) == 0) {
                        changed2 |= composer2.R(ScreenContainer) ? 4 : 2;
                    }
                    // Masking with 91 and comparing to 18 lets the body be skipped only when the
                    // receiver slot holds 2, the other masked bits are clear and t() is true.
                    if ((changed2 & 91) == 18 && composer2.t()) {
                        composer2.B();
                        return;
                    }
                    if (o_2.G()) {
                        o_2.S(382045056, changed2, -1, "me.didit.sdk.features.kyb.ui.ProcessingScreen.<anonymous> (ProcessingScreen.kt:40)");
                    }
                    // The final 20 is 4+16, which marks argument positions 2 and 4, the two nulls,
                    // as defaulted.
                    FeatureStepsHeaderKt.FeatureStepsHeader(currentStep, totalSteps, null, onClose2, null, composer2, 0, 20);
                    Z_2.a(f_2.i(i_2.a_5, DiditDimensions.INSTANCE.getSpacingXXXL_D9Ej5fM()), composer2, 6);
                    i_2 companion = i_2.a_5;
                    i_2 modifier = f_2.h(companion, 0.0f, 1, null);
                    c_2.b_2 alignment = c_2.a.g();
                    DiditDimensions diditDimensions = DiditDimensions.INSTANCE;
                    b_2.e_2 arrangement = b_2.a.n(diditDimensions.getSpacingLG_D9Ej5fM());
                    // Before the column's children, e, e, s and e are called. The N, O, N, N
                    // sequence after the children mirrors them in reverse, so adding a group on
                    // one side without the other breaks that symmetry.
                    composer2.e(-483455358);
                    D_2 measurePolicy = k_2.a(arrangement, alignment, composer2, 54);
                    composer2.e(-1323940314);
                    int compositeKeyHash = w0.i_2.a(composer2, 0);
                    w_2 localMap = composer2.F();
                    g_2.a_2 composeUiNode = g_2.O;
                    a_2 constructor = composeUiNode.a();
                    U7.q_2 skippableUpdate = v_2.a(modifier);
                    if (!(composer2.v() instanceof w0.e_2)) {
                        w0.i_2.c();
                    }
                    composer2.s();
                    // The node is created with n(constructor) only when l() is true; otherwise H()
                    // is called instead.
                    if (composer2.l()) {
                        composer2.n(constructor);
                    } else {
                        composer2.H();
                    }
                    l_2 updater = v1_2.a(composer2);
                    v1_2.b(updater, measurePolicy, composeUiNode.c());
                    v1_2.b(updater, localMap, composeUiNode.e());
                    U7.p_2 setCompositeKeyHash = composeUiNode.b();
                    // The key hash is written only when l() is true or the stored value f()
                    // differs, so an unchanged hash is not written again.
                    if (updater.l() || !p_2.a(updater.f(), Integer.valueOf(compositeKeyHash))) {
                        updater.I(Integer.valueOf(compositeKeyHash));
                        updater.Q(Integer.valueOf(compositeKeyHash), setCompositeKeyHash);
                    }
                    skippableUpdate.invoke(R0_2.a(R0_2.b(composer2)), composer2, 0);
                    composer2.e(2058660585);
                    m_2 columnScope = m_2.a;
                    i_2 iconModifier = f_2.r(companion, diditDimensions.getIconHuge_D9Ej5fM());
                    ThemeManager themeManager = ThemeManager.INSTANCE;
                    g1_2.a(iconModifier, themeManager.getPanel_0d7_KjU(), diditDimensions.getSpacingXXS_D9Ej5fM(), 0L, 0, composer2, 390, 24);
                    I1_2.b(i1.f_2.a(R_2.string.kyb_processing_title, composer2, 0), null, themeManager.getPrimary_0d7_KjU(), 0L, null, null, null, 0L, null, j_2.h(j_2.b.a()), 0L, 0, false, 0, 0, null, DiditTypography.INSTANCE.getTitle(), composer2, 0, 0, 65018);
                    I1_2.b(i1.f_2.a(R_2.string.kyb_processing_description, composer2, 0), null, themeManager.getSecondary_0d7_KjU(), 0L, null, null, null, 0L, null, j_2.h(j_2.b.a()), 0L, 0, false, 0, 0, null, DiditTypography.INSTANCE.getBody(), composer2, 0, 0, 65018);
                    Z_2.a(f_2.i(companion, diditDimensions.getSpacingXL_D9Ej5fM()), composer2, 6);
                    // Passing 48 fills the isChecking slot (48 & 112 is non-zero), so the callee
                    // skips its own c check for that flag. Its text slot is still 0, so R(text) is
                    // consulted.
                    ProcessingScreenKt.VerificationCheckItem(i1.f_2.a(R_2.string.kyb_processing_check_company, composer2, 0), true, composer2, 48);
                    composer2.N();
                    composer2.O();
                    composer2.N();
                    composer2.N();
                    // A Z_2 element built from the ScreenContainer receiver with factor 1.0f sits
                    // between the column and the footer below it.
                    Z_2.a(f0.l_2.c(ScreenContainer, companion, 1.0f, false, 2, null), composer2, 0);
                    PoweredByViewKt.PoweredByView(f_2.h(companion, 0.0f, 1, null), composer2, 6, 0);
                    Z_2.a(f_2.i(companion, diditDimensions.getSpacingLG_D9Ej5fM()), composer2, 6);
                    if (o_2.G()) {
                        o_2.R();
                    }
                }
            }
            // The content is wrapped with key 382045056, the same key the body reports to o_2.S,
            // so the two must stay equal.
            ScreenContainerKt.ScreenContainer(e_2.k(f_2.f(i_2.a_5, 0.0f, 1, null), DiditDimensions.INSTANCE.getSpacingXL_D9Ej5fM(), 0.0f, 2, null), E0.c_2.b(restartComposer, 382045056, true, new ProcessingContent()), restartComposer, 54, 0);
            if (o_2.G()) {
                o_2.R();
            }
        }
        // This copy is taken outside the skip branch. If the body was skipped, it still holds the
        // caller's onClose; otherwise it holds the possibly nulled value.
        final a_2 onCloseArg = onClose;
        // A restart is registered only when x() returns a scope. It replays the call with the
        // original arguments and changed with bit 0 set through F0_2.a.
        P0_2 scope = restartComposer.x();
        if (scope != null) {
            final class ProcessingRestart extends q_2 implements U7.p_2 {
                ProcessingRestart() {
                    super(2);
                }

                @Override
                public Object invoke(Object obj, Object obj2) {
                    invoke((l_2) obj, ((Number) obj2).intValue());
                    return u_2.a;
                }

                public final void invoke(l_2 composer2, int changed2) {
                    ProcessingScreenKt.ProcessingScreen(coordinator, currentStep, totalSteps, onCloseArg, composer2, F0_2.a(changed | 1), defaults);
                }
            }
            scope.a(new ProcessingRestart());
        }
    }

    /**
     * Draws one row: an optional g1_2 element followed by the text. The only call in this file
     * passes true for isChecking.
     */
    private static final void VerificationCheckItem(final String text, final boolean isChecking, l_2 composer, final int changed) {
        int dirty;
        l_2 restartComposer = composer.q(1791770495);
        // The text slot uses mask 14 (2 or 4), and isChecking uses mask 112 (16 or 32), as in
        // ProcessingScreen.
        if ((changed & 14) == 0) {
            dirty = changed | (restartComposer.R(text) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 112) == 0) {
            dirty |= restartComposer.c(isChecking) ? 32 : 16;
        }
        // As at the column body, skipping requires the masked value 18 plus a true t(). Otherwise
        // the row is rebuilt.
        if ((dirty & 91) == 18 && restartComposer.t()) {
            restartComposer.B();
        } else {
            if (o_2.G()) {
                o_2.S(1791770495, dirty, -1, "me.didit.sdk.features.kyb.ui.VerificationCheckItem (ProcessingScreen.kt:93)");
            }
            DiditDimensions dimensions = DiditDimensions.INSTANCE;
            i_2 rowModifier = e_2.k(f_2.h(i_2.a_5, 0.0f, 1, null), 0.0f, dimensions.getSpacingXS_D9Ej5fM(), 1, null);
            c_2.c_3 verticalAlignment = c_2.a.i();
            b_2.e_2 arrangement = b_2.a.n(dimensions.getSpacingMD_D9Ej5fM());
            restartComposer.e(693286680);
            D_2 measurePolicy = U_2.a(arrangement, verticalAlignment, restartComposer, 54);
            restartComposer.e(-1323940314);
            int compositeKeyHash = w0.i_2.a(restartComposer, 0);
            w_2 localMap = restartComposer.F();
            g_2.a_2 composeUiNode = g_2.O;
            a_2 constructor = composeUiNode.a();
            U7.q_2 skippableUpdate = v_2.a(rowModifier);
            if (!(restartComposer.v() instanceof w0.e_2)) {
                w0.i_2.c();
            }
            restartComposer.s();
            if (restartComposer.l()) {
                restartComposer.n(constructor);
            } else {
                restartComposer.H();
            }
            l_2 updater = v1_2.a(restartComposer);
            v1_2.b(updater, measurePolicy, composeUiNode.c());
            v1_2.b(updater, localMap, composeUiNode.e());
            U7.p_2 setCompositeKeyHash = composeUiNode.b();
            if (updater.l() || !p_2.a(updater.f(), Integer.valueOf(compositeKeyHash))) {
                updater.I(Integer.valueOf(compositeKeyHash));
                updater.Q(Integer.valueOf(compositeKeyHash), setCompositeKeyHash);
            }
            skippableUpdate.invoke(R0_2.a(R0_2.b(restartComposer)), restartComposer, 0);
            restartComposer.e(2058660585);
            W_2 rowScope = W_2.a;
            // The conditional element sits inside its own e/N pair. That pair is entered whether
            // isChecking is true or false, so the surrounding group structure stays the same in
            // both cases.
            restartComposer.e(-1001514431);
            if (isChecking) {
                g1_2.a(f_2.r(i_2.a_5, DiditDimensions.INSTANCE.getIconSmall_D9Ej5fM()), ThemeManager.INSTANCE.getPanel_0d7_KjU(), dimensions.getSpacingXXS_D9Ej5fM(), 0L, 0, restartComposer, 390, 24);
            }
            restartComposer.N();
            // Passing dirty & 14 forwards only the text slot's change bits to I1_2.b.
            I1_2.b(text, null, ThemeManager.INSTANCE.getSecondary_0d7_KjU(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, DiditTypography.INSTANCE.getBody(), restartComposer, dirty & 14, 0, 65530);
            // These four calls mirror, in reverse, the e, e, s and e made before the row's
            // children.
            restartComposer.N();
            restartComposer.O();
            restartComposer.N();
            restartComposer.N();
            if (o_2.G()) {
                o_2.R();
            }
        }
        // As in ProcessingScreen, the restart re-invokes this function with the same text and
        // flag, and with changed having bit 0 set.
        P0_2 scope = restartComposer.x();
        if (scope != null) {
            final class CheckItemRestart extends q_2 implements U7.p_2 {
                CheckItemRestart() {
                    super(2);
                }

                @Override
                public Object invoke(Object obj, Object obj2) {
                    invoke((l_2) obj, ((Number) obj2).intValue());
                    return u_2.a;
                }

                public final void invoke(l_2 composer2, int changed2) {
                    ProcessingScreenKt.VerificationCheckItem(text, isChecking, composer2, F0_2.a(changed | 1));
                }
            }
            scope.a(new CheckItemRestart());
        }
    }
}
