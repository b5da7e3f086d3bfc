/*
 * Handler for search text changes. Each new string is written into the captured search state
 * through CountrySelectionModal$lambda$2. CountrySelectionModal creates it once and reuses it from
 * the composer.
 */
package me.didit.sdk.features.document.components;

import F7.u_2;

import U7.l_2;

import V7.q_2;

import w0.l0_2;

final class CountrySelectionModalKt$CountrySelectionModal$1$1$1$1 extends q_2 implements l_2 {
    final l0_2 $searchText$delegate;

    public CountrySelectionModalKt$CountrySelectionModal$1$1$1$1(l0_2 searchText) {
        super(1);
        $searchText$delegate = searchText;
    }

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return u_2.a;
    }

    public final void invoke(String it) {
        CountrySelectionModalKt.CountrySelectionModal$lambda$2($searchText$delegate, it);
    }
}
