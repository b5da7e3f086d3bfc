/*
 * Selection handler given to CountryList. On a pick it calls onCountrySelected with the country
 * and then onDismiss. Choosing a country both reports it and closes the sheet, in that order.
 */
package me.didit.sdk.features.document.components;

import F7.u_2;

import U7.a_2;
import U7.l_2;

import V7.q_2;

import me.didit.sdk.models.Country;

final class CountrySelectionModalKt$CountrySelectionModal$1$1$2$1 extends q_2 implements l_2 {
    final l_2 $onCountrySelected;
    final a_2 $onDismiss;

    public CountrySelectionModalKt$CountrySelectionModal$1$1$2$1(l_2 onSelected, a_2 onDismiss) {
        super(1);
        $onCountrySelected = onSelected;
        $onDismiss = onDismiss;
    }

    @Override
    public Object invoke(Object o) {
        invoke((Country) o);
        return u_2.a;
    }

    public final void invoke(Country country) {
        $onCountrySelected.invoke(country);
        $onDismiss.invoke();
    }
}
