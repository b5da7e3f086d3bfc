/*
 * Zero-argument click action for the pinned preselected row. Invoking it passes the captured
 * preselected country to the captured selection callback and returns u_2.a.
 */
package me.didit.sdk.features.document.components;

import F7.u_2;

import U7.a_2;
import U7.l_2;

import V7.q_2;

import me.didit.sdk.models.Country;

final class CountrySelectionModalKt$CountryList$1$1$1$1$1 extends q_2 implements a_2 {
    final l_2 $onCountrySelected;
    final Country $preselectedCountry;

    public CountrySelectionModalKt$CountryList$1$1$1$1$1(l_2 onSelected, Country preselected) {
        super(0);
        $onCountrySelected = onSelected;
        $preselectedCountry = preselected;
    }

    @Override
    public Object invoke() {
        // invoke delegates to invoke_2, so the generic call and the typed one share one body.
        invoke_2();
        return u_2.a;
    }

    public final void invoke_2() {
        $onCountrySelected.invoke($preselectedCountry);
    }
}
