/*
 * Key function for the country list items. It maps each Country to its getCode() value, and the
 * single shared INSTANCE serves every row.
 */
package me.didit.sdk.features.document.components;

import U7.l_2;

import V7.q_2;

import me.didit.sdk.models.Country;

final class CountrySelectionModalKt$CountryList$1$1$2 extends q_2 implements l_2 {
    public static final CountrySelectionModalKt$CountryList$1$1$2 INSTANCE = new CountrySelectionModalKt$CountryList$1$1$2();

    @Override
    public Object invoke(Object o) {
        return invoke((Country) o);
    }

    public final Object invoke(Country it) {
        // Two countries with the same code get the same key.
        return it.getCode();
    }

    public CountrySelectionModalKt$CountryList$1$1$2() {
        super(1);
    }
}
