/*
 * Clear action for the search field's trailing button. Invoking it sends the empty string to
 * onTextChange, which resets the query and brings back the unfiltered list.
 */
package me.didit.sdk.features.document.components;

import F7.u_2;

import U7.a_2;
import U7.l_2;

import V7.q_2;

final class CountrySelectionModalKt$SearchField$1$1$3$1 extends q_2 implements a_2 {
    final l_2 $onTextChange;

    public CountrySelectionModalKt$SearchField$1$1$3$1(l_2 onTextChange) {
        super(0);
        $onTextChange = onTextChange;
    }

    @Override
    public Object invoke() {
        invoke_2();
        return u_2.a;
    }

    public final void invoke_2() {
        $onTextChange.invoke("");
    }
}
