/*
 * Click action for one regular row of the country list. Invoking it hands the captured country to
 * the captured selection callback; CountryList's $4 item content creates and stores one per row.
 */
package me.didit.sdk.features.document.components;

import F7.u_2;

import U7.a_2;
import U7.l_2;

import V7.q_2;

import me.didit.sdk.models.Country;

final class CountrySelectionModalKt$CountryList$1$1$3$1$1 extends q_2 implements a_2 {
    final l_2 $onCountrySelected;
    final Country $country;

    public CountrySelectionModalKt$CountryList$1$1$3$1$1(l_2 onSelected, Country country) {
        super(0);
        $onCountrySelected = onSelected;
        $country = country;
    }

    @Override
    public Object invoke() {
        invoke_2();
        return u_2.a;
    }

    public final void invoke_2() {
        $onCountrySelected.invoke($country);
    }
}
