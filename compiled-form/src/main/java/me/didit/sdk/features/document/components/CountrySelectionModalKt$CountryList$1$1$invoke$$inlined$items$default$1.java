/*
 * Content-type function for the country items. It returns null for any item, so all rows share one
 * content type. The $3 wrapper looks the item up by index before calling it.
 */
package me.didit.sdk.features.document.components;

import U7.l_2;

import V7.q_2;

public final class CountrySelectionModalKt$CountryList$1$1$invoke$$inlined$items$default$1 extends q_2 implements l_2 {
    public static final CountrySelectionModalKt$CountryList$1$1$invoke$$inlined$items$default$1 INSTANCE = new CountrySelectionModalKt$CountryList$1$1$invoke$$inlined$items$default$1();

    @Override
    public final Void invoke(Object o) {
        return null;
    }

    public CountrySelectionModalKt$CountryList$1$1$invoke$$inlined$items$default$1() {
        super(1);
    }
}
