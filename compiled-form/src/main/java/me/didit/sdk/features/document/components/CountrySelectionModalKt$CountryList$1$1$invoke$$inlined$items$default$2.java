/*
 * Turns a per-item key function into one that takes an index. invoke(index) fetches
 * items.get(index) and passes it to key, so index 2 yields the key of the third country.
 */
package me.didit.sdk.features.document.components;

import U7.l_2;

import V7.q_2;

import java.util.List;

public final class CountrySelectionModalKt$CountryList$1$1$invoke$$inlined$items$default$2 extends q_2 implements l_2 {
    final l_2 $key;
    final List $items;

    public CountrySelectionModalKt$CountryList$1$1$invoke$$inlined$items$default$2(l_2 key, List items) {
        super(1);
        $key = key;
        $items = items;
    }

    @Override
    public Object invoke(Object o) {
        return invoke(((Number) o).intValue());
    }

    public final Object invoke(int index) {
        // An index outside the list throws IndexOutOfBoundsException from List.get.
        return $key.invoke($items.get(index));
    }
}
