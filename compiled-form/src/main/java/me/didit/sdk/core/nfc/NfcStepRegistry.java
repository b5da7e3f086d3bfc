/*
 * Chooses how the NFC step is drawn and whether the device supports NFC, with the optional NFC
 * module reached only by class name. Render calls loadRenderer only when the composer's f() yields
 * w0.l_2.a.a(), and falls back to CoreOnlyNfcRenderer on null. It hands that choice to I() and
 * delegates to the chosen renderer's Render. hasDeviceNfcSupport calls loadSupportProvider on
 * every call and answers false when nothing is found. Both loaders build an instance through a
 * no-argument constructor and return null on any failure.
 */
package me.didit.sdk.core.nfc;

import F7.u_2;

import U7.a_2;
import U7.l_2;

import V7.q_2;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;

import me.didit.sdk.core.utils.SdkLogger;

import w0.F0_2;
import w0.P0_2;
import w0.o_2;

public final class NfcStepRegistry {

    public static final NfcStepRegistry INSTANCE = new NfcStepRegistry();
    public static final int $stable = 0;
    /**
     * These names must match the module's classes exactly; a mismatch shows up only as a null from
     * the loader, not as a build error.
     */
    private static final String DEFAULT_RENDERER_CLASS = "me.didit.sdk.features.nfc.DefaultNfcStepRenderer";
    private static final String DEFAULT_SUPPORT_PROVIDER_CLASS = "me.didit.sdk.features.nfc.DefaultNfcSupportProvider";

    private NfcStepRegistry() {
    }

    // The NFC module is optional and is loaded by class name when present.
    private final NfcStepRenderer loadRenderer() {
        // setAccessible(true) lets a non-public no-argument constructor be used. A class without
        // such a constructor throws NoSuchMethodException, which the generic catch below handles.
        try {
            Class<?> klass = Class.forName(DEFAULT_RENDERER_CLASS);
            Constructor<?> ctor = klass.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object instance = ctor.newInstance();
            // An instance of the wrong type falls out of the try and returns null with no log
            // line.
            if (instance instanceof NfcStepRenderer) {
                return (NfcStepRenderer) instance;
            }
        } catch (ClassNotFoundException e) {
            // A missing class gets a warning and any other failure gets an error, each only when
            // SdkLogger is enabled.
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.w("AcmeSDK", "[NfcStepRegistry] NFC module is not present");
            }
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("AcmeSDK", "[NfcStepRegistry] Failed to load NFC module: " + e.getMessage());
            }
        }
        return null;
    }

    private final NfcSupportProvider loadSupportProvider() {
        try {
            // Same pattern as loadRenderer, except that a missing class returns null silently, and
            // nothing is kept between calls.
            Class<?> klass = Class.forName(DEFAULT_SUPPORT_PROVIDER_CLASS);
            Constructor<?> ctor = klass.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object instance = ctor.newInstance();
            if (instance instanceof NfcSupportProvider) {
                return (NfcSupportProvider) instance;
            }
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("AcmeSDK", "[NfcStepRegistry] Failed to load NFC support provider: " + e.getMessage());
            }
            return null;
        }
        return null;
    }

    public final void Render(int currentFeatureIndex, int totalFeatures, a_2 onClose, l_2 onComplete, w0.l_2 $composer, int $changed) {
        w0.l_2 $composer2 = $composer.q(-1334341643);
        int dirty;
        // Each parameter adds one pair of bits when its slot in $changed is clear: 4/2, 32/16,
        // 256/128 and 2048/1024, chosen by h() or k(). With $changed 0 and all four false, dirty
        // is 2|16|128|1024 = 1170.
        if (($changed & 14) == 0) {
            dirty = ($composer2.h(currentFeatureIndex) ? 4 : 2) | $changed;
        } else {
            dirty = $changed;
        }
        if (($changed & 112) == 0) {
            dirty |= $composer2.h(totalFeatures) ? 32 : 16;
        }
        if (($changed & 896) == 0) {
            dirty |= $composer2.k(onClose) ? 256 : 128;
        }
        if (($changed & 7168) == 0) {
            dirty |= $composer2.k(onComplete) ? 2048 : 1024;
        }
        // 5851 leaves out the higher bit of each pair (4, 32, 256, 2048), so any parameter that
        // took its higher bit breaks the match. With 1170 and t() true, the delegate is never
        // called.
        if (((dirty & 5851) == 1170 && $composer2.t())) {
            $composer2.B();
        } else {
            if (o_2.G()) {
                o_2.S(-1334341643, dirty, -1, "me.didit.sdk.core.nfc.NfcStepRegistry.Render (NfcStepRegistry.kt:52)");
            }
            $composer2.e(1058274897);
            Object objRememberedValue = $composer2.f();
            // Whatever loadRenderer returns, or CoreOnlyNfcRenderer.INSTANCE on null, is passed to
            // I() and cast below; this branch decides which implementation receives the delegate
            // call.
            if (objRememberedValue == w0.l_2.a.a()) {
                NfcStepRenderer renderer = INSTANCE.loadRenderer();
                if (renderer == null) {
                    renderer = CoreOnlyNfcRenderer.INSTANCE;
                }
                objRememberedValue = renderer;
                $composer2.I(objRememberedValue);
            }
            NfcStepRenderer renderer2 = (NfcStepRenderer) objRememberedValue;
            $composer2.N();
            // 8190 clears bit 0 and every bit from 8192 up, so dirty 1171 reaches the delegate as
            // 1170.
            renderer2.Render(currentFeatureIndex, totalFeatures, onClose, onComplete, $composer2, dirty & 8190);
            if (o_2.G()) {
                o_2.R();
            }
        }
        P0_2 endRestartGroup = $composer2.x();
        if (endRestartGroup != null) {
            // Re-invokes Render when this scope is recomposed
            final class RenderRestart extends q_2 implements U7.p_2 {
                final NfcStepRegistry receiver;
                final int currentFeatureIndex;
                final int totalFeatures;
                final a_2 onClose;
                final l_2 onComplete;
                final int changed;

                RenderRestart(NfcStepRegistry receiver, int currentFeatureIndex, int totalFeatures, a_2 onClose, l_2 onComplete, int changed) {
                    super(2);
                    this.receiver = receiver;
                    this.currentFeatureIndex = currentFeatureIndex;
                    this.totalFeatures = totalFeatures;
                    this.onClose = onClose;
                    this.onComplete = onComplete;
                    this.changed = changed;
                }

                @Override
                public Object invoke(Object composer, Object changedArg) {
                    invoke((w0.l_2) composer, ((Number) changedArg).intValue());
                    return u_2.a;
                }

                public final void invoke(w0.l_2 composer, int changedArg) {
                    receiver.Render(currentFeatureIndex, totalFeatures, onClose, onComplete, composer, F0_2.a(changed | 1));
                }
            }
            // The caller's $changed is captured, not dirty, so a restart repeats all four
            // parameter checks.
            endRestartGroup.a(new RenderRestart(this, currentFeatureIndex, totalFeatures, onClose, onComplete, $changed));
        }
    }

    public final boolean hasDeviceNfcSupport(Context context) {
        // Each call repeats the reflective load; a missing or failing provider yields false.
        NfcSupportProvider provider = INSTANCE.loadSupportProvider();
        if (provider != null) {
            return provider.isAvailable(context);
        }
        return false;
    }
}
