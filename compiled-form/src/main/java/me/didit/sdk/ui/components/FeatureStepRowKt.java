/*
 * Renders one feature step as a horizontal row with an icon followed by its label, sized and
 * tinted by two flags. FeatureStepRow works out the color and dimensions and emits a Row layout
 * node itself. It fills that node through getIconResId, which supplies the drawable, and
 * localizedLabel, which supplies the text. Both of those switch over every listed FeatureType and
 * throw NoWhenBranchMatchedException for anything else, so a new enum constant needs a case in
 * each. The runtime reruns FeatureStepRow through the restart lambda registered at the end
 * whenever its scope is invalidated.
 */
package me.didit.sdk.ui.components;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.layout.SizeKt;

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
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.unit.TextUnitKt;

import androidx.compose.material3.IconKt;
import androidx.compose.material3.TextKt;

import me.didit.sdk.R;
import me.didit.sdk.ui.flow.FeatureType;
import me.didit.sdk.ui.theme.DiditDimensions;
import me.didit.sdk.ui.theme.DiditTypography;
import me.didit.sdk.ui.theme.ThemeManager;

public final class FeatureStepRowKt {

    /**
     * The active flag switches the tint between primary and surface1, and big switches spacing,
     * icon size and font size between the larger and smaller values. $changed packs three bits per
     * parameter, starting at bit 1, saying what the caller already knows about each argument.
     * $default has one bit per omitted argument: 2 for active, 4 for big and 8 for modifier.
     */
    public static final void FeatureStepRow(final FeatureType feature, boolean active, boolean big, Modifier modifier, Composer $composer, final int $changed, final int $default) {
        int $dirty;
        boolean active2 = active;
        boolean big2 = big;
        Modifier modifier2;
        Intrinsics.checkNotNullParameter(feature, "feature");
        // This restart group must be closed by endRestartGroup below on both the skip path and the
        // full path.
        Composer $composer2 = $composer.startRestartGroup(4410843);
        // Builds $dirty slot by slot. A defaulted slot gets 0b011, which is 6 for slot 0. An
        // uncertain slot is resolved by asking the composer whether the value differs from last
        // time, giving 4 when it does and 2 when it doesn't.
        if (($default & 1) != 0) {
            $dirty = $changed | 6;
        } else if (($changed & 14) == 0) {
            $dirty = ($composer2.changed(feature) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        int activeDefaulted = $default & 2;
        if (activeDefaulted != 0) {
            $dirty |= 48;
        } else if (($changed & 112) == 0) {
            $dirty |= $composer2.changed(active) ? 32 : 16;
        }
        int bigDefaulted = $default & 4;
        if (bigDefaulted != 0) {
            $dirty |= 384;
        } else if (($changed & 896) == 0) {
            $dirty |= $composer2.changed(big) ? 256 : 128;
        }
        int modifierDefaulted = $default & 8;
        if (modifierDefaulted != 0) {
            $dirty |= 3072;
            modifier2 = modifier;
        } else if (($changed & 7168) == 0) {
            modifier2 = modifier;
            $dirty |= $composer2.changed(modifier2) ? 2048 : 1024;
        } else {
            modifier2 = modifier;
        }
        // Mask 5851 keeps bit 0 plus the low and high bit of each 3-bit slot. The body is skipped
        // only when bit 0 is clear and every slot has its low bit set and its high bit clear.
        // Example: all four arguments reported same gives 2+16+128+1024 = 1170, so while the
        // composer is skipping, the previous output is reused.
        if (($dirty & 5851) == 1170 && $composer2.getSkipping()) {
            $composer2.skipToGroupEnd();
        } else {
            // Defaults are applied only when the body runs. The restart lambda passes $default
            // again, so omitted arguments get the same defaults on each rerun.
            if (activeDefaulted != 0) {
                active2 = false;
            }
            if (bigDefaulted != 0) {
                big2 = false;
            }
            if (modifierDefaulted != 0) {
                modifier2 = Modifier.Companion;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(4410843, $dirty, -1, "me.didit.sdk.ui.components.FeatureStepRow (FeatureStepRow.kt:36)");
            }
            // One color tints both the icon and the label text, so an active row is entirely
            // primary and an inactive one entirely surface1.
            long iconColor = active2 ? ThemeManager.INSTANCE.getPrimary_0d7_KjU() : ThemeManager.INSTANCE.getSurface1_0d7_KjU();
            Alignment.Vertical centerVertically = Alignment.Companion.getCenterVertically();
            Arrangement arrangement = Arrangement.INSTANCE;
            DiditDimensions diditDimensions = DiditDimensions.INSTANCE;
            Arrangement.Horizontal horizontalArrangement = arrangement.spacedBy(big2 ? diditDimensions.getSpacingMD_D9Ej5fM() : diditDimensions.getSpacingSM_D9Ej5fM());
            // Expanded Row layout: groups 693286680, -1323940314 and 2058660585, plus the node,
            // must be closed in reverse order at the end, or the slot table falls out of step.
            $composer2.startReplaceableGroup(693286680);
            MeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(horizontalArrangement, centerVertically, $composer2, 48);
            $composer2.startReplaceableGroup(-1323940314);
            int $changed$iv = ComposablesKt.getCurrentCompositeKeyHash($composer2, 0);
            CompositionLocalMap localMap$iv = $composer2.getCurrentCompositionLocalScope();
            ComposeUiNode.Companion companion = ComposeUiNode.Companion;
            Function0 factory$iv$iv = companion.getConstructor();
            Function3 materializerOf = LayoutKt.materializerOf(modifier2);
            if (!($composer2.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
            }
            // A layout node is created only while inserting. On recomposition the existing node is
            // reused and only its properties are updated.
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
            // The composite key hash is written to the node only on insertion or when it differs
            // from the remembered value, which avoids a write on every recomposition.
            if ($this$m$iv$iv.getInserting() || !Intrinsics.areEqual($this$m$iv$iv.rememberedValue(), Integer.valueOf($changed$iv))) {
                $this$m$iv$iv.updateRememberedValue(Integer.valueOf($changed$iv));
                $this$m$iv$iv.apply(Integer.valueOf($changed$iv), setCompositeKeyHash$iv$iv);
            }
            // Applies modifier2 to the node before its children are emitted.
            materializerOf.invoke(SkippableUpdater.box_impl(SkippableUpdater.constructor_impl($composer2)), $composer2, 0);
            $composer2.startReplaceableGroup(2058660585);
            RowScopeInstance rowScopeInstance = RowScopeInstance.INSTANCE;
            // The null content description leaves the icon without its own description, since the
            // label beside it names the feature. Its size is iconLarge when big and iconMedium
            // otherwise.
            IconKt.Icon(PainterResources_androidKt.painterResource(getIconResId(feature), $composer2, 0), (String) null, SizeKt.size_3ABfNKs(Modifier.Companion, big2 ? diditDimensions.getIconLarge_D9Ej5fM() : diditDimensions.getIconMedium_D9Ej5fM()), iconColor, $composer2, 56, 0);
            // localizedLabel receives $dirty & 14, which is the feature slot. The style is
            // stepTitle with only fontSize replaced: mask 16777213 is 0xFFFFFD, with every bit set
            // except bit 1, so copy keeps every field except its second one. That second field,
            // fontSize, becomes 16sp when big and 14sp otherwise.
            TextKt.Text_4IGK_g(localizedLabel(feature, $composer2, $dirty & 14), null, iconColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, big2 ? TextStyle.copy_p1EtxEg$default(DiditTypography.INSTANCE.getStepTitle(), 0L, TextUnitKt.getSp(16), null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777213, null) : TextStyle.copy_p1EtxEg$default(DiditTypography.INSTANCE.getStepTitle(), 0L, TextUnitKt.getSp(14), null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777213, null), $composer2, 0, 0, 65530);
            $composer2.endReplaceableGroup();
            $composer2.endNode();
            $composer2.endReplaceableGroup();
            $composer2.endReplaceableGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // endRestartGroup returns null when this scope will not be recomposed. Otherwise the
        // lambda lets the runtime rerun just this call.
        ScopeUpdateScope endRestartGroup = $composer2.endRestartGroup();
        if (endRestartGroup != null) {
            // These hold the values after defaults were applied, or the caller's values when the
            // body was skipped.
            final boolean restartActive = active2;
            final boolean restartBig = big2;
            final Modifier restartModifier = modifier2;
            final class FeatureStepRowRestart extends Lambda implements Function2 {
                FeatureStepRowRestart() {
                    super(2);
                }

                @Override
                public Object invoke(Object p1, Object p2) {
                    invoke((Composer) p1, ((Number) p2).intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(Composer $composer3, int $changed2) {
                    // $changed | 1 sets bit 0, which the skip mask includes and 1170 lacks, so the
                    // rerun executes its body instead of reusing the skipped output.
                    FeatureStepRowKt.FeatureStepRow(feature, restartActive, restartBig, restartModifier, $composer3, RecomposeScopeImplKt.updateChangedFlags($changed | 1), $default);
                }
            }
            endRestartGroup.updateScope(new FeatureStepRowRestart());
        }
    }

    /**
     * Several features share one drawable: LIVENESS and FACE; both PHONE types; both EMAIL types;
     * and BUSINESS_VERIFICATION, KYB_REGISTRY and KYB_COMPANY_AML. A value without a case throws
     * during composition.
     */
    private static final int getIconResId(FeatureType featureType) {
        switch (featureType) {
            case ID_VERIFICATION:
                return R.drawable.ic_feature_id_verification;
            case NFC:
                return R.drawable.ic_feature_nfc;
            case LIVENESS:
                return R.drawable.ic_feature_liveness;
            case FACE:
                return R.drawable.ic_feature_liveness;
            case FACE_MATCH:
                return R.drawable.ic_feature_face_match;
            case AGE_ESTIMATION:
                return R.drawable.ic_feature_age_estimation;
            case PHONE:
                return R.drawable.ic_feature_phone;
            case PHONE_VERIFICATION:
                return R.drawable.ic_feature_phone;
            case EMAIL:
                return R.drawable.ic_feature_email;
            case EMAIL_VERIFICATION:
                return R.drawable.ic_feature_email;
            case PROOF_OF_ADDRESS:
                return R.drawable.ic_feature_poa;
            case QUESTIONNAIRE:
                return R.drawable.ic_feature_questionnaire;
            case AML:
                return R.drawable.ic_feature_aml;
            case BUSINESS_VERIFICATION:
                return R.drawable.ic_feature_kyb;
            case KYB_REGISTRY:
                return R.drawable.ic_feature_kyb;
            case KYB_DOCUMENTS:
                return R.drawable.ic_feature_kyb_documents;
            case KYB_KEY_PEOPLE:
                return R.drawable.ic_feature_kyb_key_people;
            case KYB_COMPANY_AML:
                return R.drawable.ic_feature_kyb;
            case IP_ANALYSIS:
                return R.drawable.ic_feature_ip;
            case DATABASE_VALIDATION:
                return R.drawable.ic_feature_data;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Returns the display text for a feature, read through stringResource during composition. Each
     * branch opens its own replaceable group, and branches that show the same string reuse the
     * same key; for example, PHONE and PHONE_VERIFICATION both use 736215911. Every branch that
     * returns ends its group before leaving the switch, keeping the slot table balanced whichever
     * branch runs.
     */
    public static final String localizedLabel(FeatureType featureType, Composer $composer, int $changed) {
        Intrinsics.checkNotNullParameter(featureType, "<this>");
        $composer.startReplaceableGroup(-2015810366);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-2015810366, $changed, -1, "me.didit.sdk.ui.components.localizedLabel (FeatureStepRow.kt:90)");
        }
        String label;
        switch (featureType) {
            case ID_VERIFICATION:
                $composer.startReplaceableGroup(736215472);
                label = StringResources_androidKt.stringResource(R.string.feature_id_verification, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            case NFC:
                $composer.startReplaceableGroup(736215548);
                label = StringResources_androidKt.stringResource(R.string.feature_nfc, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            case LIVENESS:
                $composer.startReplaceableGroup(736215635);
                label = StringResources_androidKt.stringResource(R.string.feature_face_verification, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            case FACE:
                $composer.startReplaceableGroup(736215635);
                label = StringResources_androidKt.stringResource(R.string.feature_face_verification, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            case FACE_MATCH:
                $composer.startReplaceableGroup(736215720);
                label = StringResources_androidKt.stringResource(R.string.feature_face_match, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            case AGE_ESTIMATION:
                $composer.startReplaceableGroup(736215802);
                label = StringResources_androidKt.stringResource(R.string.feature_age_estimation, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            case PHONE:
                $composer.startReplaceableGroup(736215911);
                label = StringResources_androidKt.stringResource(R.string.feature_phone_verification, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            case PHONE_VERIFICATION:
                $composer.startReplaceableGroup(736215911);
                label = StringResources_androidKt.stringResource(R.string.feature_phone_verification, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            case EMAIL:
                $composer.startReplaceableGroup(736216024);
                label = StringResources_androidKt.stringResource(R.string.feature_email_verification, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            case EMAIL_VERIFICATION:
                $composer.startReplaceableGroup(736216024);
                label = StringResources_androidKt.stringResource(R.string.feature_email_verification, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            case PROOF_OF_ADDRESS:
                $composer.startReplaceableGroup(736216116);
                label = StringResources_androidKt.stringResource(R.string.feature_proof_of_address, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            case QUESTIONNAIRE:
                $composer.startReplaceableGroup(736216203);
                label = StringResources_androidKt.stringResource(R.string.feature_questionnaire, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            // AML, IP_ANALYSIS and DATABASE_VALIDATION open and close an empty group. They return
            // the enum's own getValue() text rather than a string resource.
            case AML:
                $composer.startReplaceableGroup(736216796);
                $composer.endReplaceableGroup();
                label = featureType.getValue();
                break;
            case BUSINESS_VERIFICATION:
                $composer.startReplaceableGroup(736216295);
                label = StringResources_androidKt.stringResource(R.string.kyb_feature_label, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            case KYB_REGISTRY:
                $composer.startReplaceableGroup(736216403);
                label = StringResources_androidKt.stringResource(R.string.kyb_feature_company_data, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            case KYB_DOCUMENTS:
                $composer.startReplaceableGroup(736216490);
                label = StringResources_androidKt.stringResource(R.string.kyb_feature_company_documents, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            case KYB_KEY_PEOPLE:
                $composer.startReplaceableGroup(736216583);
                label = StringResources_androidKt.stringResource(R.string.kyb_feature_associated_parties, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            // Uses the same group key and company-data string as KYB_REGISTRY, so both features
            // show the same label.
            case KYB_COMPANY_AML:
                $composer.startReplaceableGroup(736216403);
                label = StringResources_androidKt.stringResource(R.string.kyb_feature_company_data, $composer, 0);
                $composer.endReplaceableGroup();
                break;
            case IP_ANALYSIS:
                $composer.startReplaceableGroup(736216796);
                $composer.endReplaceableGroup();
                label = featureType.getValue();
                break;
            case DATABASE_VALIDATION:
                $composer.startReplaceableGroup(736216796);
                $composer.endReplaceableGroup();
                label = featureType.getValue();
                break;
            // Reached only for a value outside the listed cases. It closes its group and then
            // throws.
            default:
                $composer.startReplaceableGroup(736211866);
                $composer.endReplaceableGroup();
                throw new NoWhenBranchMatchedException();
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        // Closes the group opened at the top, after the trace end and before returning.
        $composer.endReplaceableGroup();
        return label;
    }
}
