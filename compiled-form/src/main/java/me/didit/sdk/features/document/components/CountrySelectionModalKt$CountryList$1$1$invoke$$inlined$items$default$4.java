/*
 * Row content for each country in the lazy list. Given an item scope, an index and a composer, it
 * looks up items.get(index). It then builds or reuses a click action bound to that country and
 * draws the row with CountryListItem. The action forwards the country to
 * onCountrySelected$inlined, the callback CountryList received.
 */
package me.didit.sdk.features.document.components;

import F7.u_2;

import U7.a_2;
import U7.l_2;
import U7.r_2;

import V7.q_2;

import g0.b_2;

import java.util.List;

import me.didit.sdk.models.Country;

import w0.o_2;

public final class CountrySelectionModalKt$CountryList$1$1$invoke$$inlined$items$default$4 extends q_2 implements r_2 {
    final List $items;
    final l_2 $onCountrySelected$inlined;

    public CountrySelectionModalKt$CountryList$1$1$invoke$$inlined$items$default$4(List items, l_2 onSelected) {
        super(4);
        $items = items;
        $onCountrySelected$inlined = onSelected;
    }

    @Override
    public Object invoke(Object o, Object o1, Object o2, Object o3) {
        invoke((b_2) o, ((Number) o1).intValue(), (w0.l_2) o2, ((Number) o3).intValue());
        return u_2.a;
    }

    public final void invoke(b_2 itemScope, int index, w0.l_2 composer, int changed) {
        int dirty;
        // dirty adds bits for itemScope and index only when the caller left those groups of
        // changed at zero. Example: changed 0, R(itemScope) true and h(index) true give 4 | 32 =
        // 36.
        if ((changed & 0xe) == 0) {
            dirty = (composer.R(itemScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x70) == 0) {
            dirty |= composer.h(index) ? 32 : 16;
        }
        if ((dirty & 0x2db) == 146 && composer.t()) {
            composer.B();
        } else {
            if (o_2.G()) {
                o_2.S(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)");
            }
            // The same items list also backs the key and content-type wrappers, so a row's index,
            // key and content stay in step.
            Country country = (Country) $items.get(index);
            composer.e(847780943);
            // The stored action is rebuilt whenever the callback or this row's country is reported
            // changed, so a reused row is bound to its current country.
            boolean invalid = composer.k($onCountrySelected$inlined) | composer.R(country);
            Object onClickState = composer.f();
            if (invalid || onClickState == w0.l_2.a.a()) {
                onClickState = new CountrySelectionModalKt$CountryList$1$1$3$1$1($onCountrySelected$inlined, country);
                composer.I(onClickState);
            }
            a_2 onClick = (a_2) onClickState;
            composer.N();
            CountrySelectionModalKt.CountryListItem(country, onClick, null, composer, 0, 4);
            if (o_2.G()) {
                o_2.R();
            }
        }
    }
}
