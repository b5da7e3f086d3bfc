/*
 * Item content that shows the preselected country pinned above the main list. It draws one
 * CountryListItem for the captured country. Its click action is a
 * CountrySelectionModalKt$CountryList$1$1$1$1$1, which is read back from the composer and rebuilt
 * only when the callback or the country is reported changed.
 */
package me.didit.sdk.features.document.components;

import F7.u_2;

import U7.a_2;
import U7.l_2;

import V7.q_2;

import g0.b_2;

import me.didit.sdk.models.Country;

import w0.o_2;

final class CountrySelectionModalKt$CountryList$1$1$1 extends q_2 implements U7.q_2 {
    final Country $preselectedCountry;
    final l_2 $onCountrySelected;

    public CountrySelectionModalKt$CountryList$1$1$1(Country preselected, l_2 onSelected) {
        super(3);
        $preselectedCountry = preselected;
        $onCountrySelected = onSelected;
    }

    @Override
    public Object invoke(Object o, Object o1, Object o2) {
        invoke((b_2) o, (w0.l_2) o1, ((Number) o2).intValue());
        return u_2.a;
    }

    public final void invoke(b_2 $this$item, w0.l_2 composer, int changed) {
        // When the bits of changed match this test and composer.t() is true, the body is skipped
        // through composer.B() and nothing below runs.
        if ((changed & 0x51) == 16 && composer.t()) {
            composer.B();
        } else {
            if (o_2.G()) {
                o_2.S(722090007, changed, -1,
                        "me.didit.sdk.features.document.components.CountryList.<anonymous>.<anonymous>.<anonymous> (CountrySelectionModal.kt:337)");
            }
            Country country = $preselectedCountry;
            composer.e(847780282);
            // The | operator makes both checks run on every pass rather than stopping at the first
            // true one.
            boolean invalid = composer.k($onCountrySelected) | composer.R($preselectedCountry);
            l_2 onSelected = $onCountrySelected;
            Country preselected = $preselectedCountry;
            Object onClickState = composer.f();
            // A new action is built when invalid is true or when the slot still holds the
            // companion's a() value; it is then stored with composer.I for later passes.
            if (invalid || onClickState == w0.l_2.a.a()) {
                onClickState = new CountrySelectionModalKt$CountryList$1$1$1$1$1(onSelected, preselected);
                composer.I(onClickState);
            }
            a_2 onClick = (a_2) onClickState;
            composer.N();
            // The trailing 0 and 4 are changed and defaults. Bit 4 of defaults makes
            // CountryListItem use i_2.a_5, which is why null can be passed as the modifier.
            CountrySelectionModalKt.CountryListItem(country, onClick, null, composer, 0, 4);
            if (o_2.G()) {
                o_2.R();
            }
        }
    }
}
