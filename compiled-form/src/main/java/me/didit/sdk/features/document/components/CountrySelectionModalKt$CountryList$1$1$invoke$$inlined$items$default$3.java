/*
 * Turns a per-item content-type function into one that takes an index. invoke(index) reads
 * items.get(index) and returns contentType's answer for it, so index 0 gives the first country's
 * type.
 */
package me.didit.sdk.features.document.components;

import U7.l_2;

import V7.q_2;

import java.util.List;

public final class CountrySelectionModalKt$CountryList$1$1$invoke$$inlined$items$default$3 extends q_2 implements l_2 {
    final l_2 $contentType;
    final List $items;

    public CountrySelectionModalKt$CountryList$1$1$invoke$$inlined$items$default$3(l_2 contentType, List items) {
        super(1);
        $contentType = contentType;
        $items = items;
    }

    @Override
    public Object invoke(Object o) {
        return invoke(((Number) o).intValue());
    }

    public final Object invoke(int index) {
        // An index outside the list throws IndexOutOfBoundsException from List.get.
        return $contentType.invoke($items.get(index));
    }
}
