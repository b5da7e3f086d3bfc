/*
 * Builds the country picker sheet. CountrySelectionModal keeps the search text in a state object
 * and derives the displayed list from it. Inside SdkBottomSheet it stacks ModalHeader, SearchField
 * and then NoCountriesView, EmptySearchView or CountryList. Typing flows from SearchField's
 * onTextChange into the search state, which recomputes the displayed list; a row click flows
 * through CountryList to a handler that calls onCountrySelected and then onDismiss. CountryList
 * can pin a preselected country above the rest and uses bottomFadingEdge to fade its bottom until
 * the last row is visible.
 */
package me.didit.sdk.features.document.components;

import F7.u_2;

import I0.c_2;
import I0.i_2;

import O0.d0_2;
import O0.d2_2;
import O0.m0_2;
import O0.w0_2;
import O0.y0_2;

import U7.a_2;
import U7.l_2;
import U7.p_2;

import V7.q_2;

import androidx.compose.foundation.d_2;
import androidx.compose.foundation.layout.b_2;
import androidx.compose.foundation.layout.f_2;

import b1.D_2;
import b1.v_2;

import d1.g_2;

import f0.U_2;
import f0.V_2;
import f0.W_2;
import f0.Z_2;
import f0.e_2;
import f0.i0_2;
import f0.k_2;
import f0.m_2;

import g0.y_2;
import g0.z_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import l1.F_2;

import me.didit.sdk.R_2;
import me.didit.sdk.models.Country;
import me.didit.sdk.ui.components.RemoteFlagViewKt;
import me.didit.sdk.ui.components.SdkBottomSheetKt;
import me.didit.sdk.ui.theme.DiditColors;
import me.didit.sdk.ui.theme.DiditDimensions;
import me.didit.sdk.ui.theme.DiditTypography;
import me.didit.sdk.ui.theme.ThemeManager;

import r0.j_2;

import u0.I1_2;
import u0.N0_2;
import u0.O0_2;

import w0.F0_2;
import w0.P0_2;
import w0.R0_2;
import w0.g1_2;
import w0.l0_2;
import w0.o_2;
import w0.q1_2;
import w0.v1_2;
import w0.w_2;

import x1.h_2;

/**
 * Holds the picker's composables as static methods. CountrySelectionModal is public;
 * CountryListItem and CountrySelectionModal$lambda$2 are package-visible so the separate content
 * and handler classes can call them.
 */
public final class CountrySelectionModalKt {
    /**
     * Lays out a Box holding a LazyColumn of countries, optionally headed by a pinned
     * preselectedCountry, and calls onCountrySelected with the clicked country. listState and the
     * isAtBottom calculation are read back from the composer between passes. The registered
     * restart lambda calls this method again with the same arguments.
     */
    private static final void CountryList(List<Country> countries, Country selectedCountry, Country preselectedCountry,
            l_2 onCountrySelected, i_2 modifier, w0.l_2 parentComposer, int changed, int defaults) {
        w0.l_2 composer = parentComposer.q(97938307);
        i_2 boxModifier;
        // Bit 0x10 of defaults marks the modifier as defaulted, and i_2.a_5 replaces whatever was
        // passed.
        if ((defaults & 0x10) != 0) {
            boxModifier = i_2.a_5;
        } else {
            boxModifier = modifier;
        }
        if (o_2.G()) {
            o_2.S(97938307, changed, -1,
                    "me.didit.sdk.features.document.components.CountryList (CountrySelectionModal.kt:305)");
        }
        // listState is passed both to the LazyColumn and to the isAtBottom calculation, so both
        // read the same list position.
        y_2 listState = z_2.c(0, 0, composer, 0, 3);
        composer.e(-2031377161);
        Object isAtBottomState = composer.f();
        // The calculation is built only when the slot still holds the companion's a() value. It
        // then keeps the listState it was first built with.
        if (isAtBottomState == w0.l_2.a.a()) {
            // True once the last item of the list is visible
            final class _CountryList$isAtBottom$2$1 extends q_2 implements a_2 {
                final y_2 $listState;

                public _CountryList$isAtBottom$2$1(y_2 state) {
                    super(0);
                    $listState = state;
                }

                @Override
                public final Boolean invoke() {
                    g0.l_2 lastVisibleItem = (g0.l_2) G7.z_2.f0($listState.w().d());
                    int totalItemsCount = $listState.w().a();
                    // A null lastVisibleItem gives false. Example: with 50 items the result is
                    // true only when the last visible item has index 49; with 0 items the target
                    // index is -1.
                    return lastVisibleItem != null && lastVisibleItem.getIndex() == totalItemsCount - 1;
                }
            }
            // The wrapped lambda is stored with composer.I, so later passes read the same
            // isAtBottom object instead of creating a new one.
            isAtBottomState = g1_2.d(new _CountryList$isAtBottom$2$1(listState));
            composer.I(isAtBottomState);
        }
        q1_2 isAtBottom = (q1_2) isAtBottomState;
        composer.N();
        composer.e(733328855);
        // Opens the Box. The three e(...) calls and s() made from here to the children are closed
        // after the LazyColumn by three N() calls and one O(); keep the counts equal when adding
        // or removing layout steps. Every layout in this file follows the same pattern.
        D_2 measurePolicy = e_2.g(c_2.a.o(), false, composer, 0);
        composer.e(-1323940314);
        int compositeKeyHash = w0.i_2.a(composer, 0);
        w_2 localMap = composer.F();
        g_2.a_2 node = g_2.O;
        a_2 nodeFactory = node.a();
        U7.q_2 content = v_2.a(boxModifier);
        if (!(composer.v() instanceof w0.e_2)) {
            w0.i_2.c();
        }
        composer.s();
        if (composer.l()) {
            composer.n(nodeFactory);
        } else {
            composer.H();
        }
        w0.l_2 updater = v1_2.a(composer);
        v1_2.b(updater, measurePolicy, node.c());
        v1_2.b(updater, localMap, node.e());
        p_2 setCompositeKeyHash = node.b();
        // The key hash is written only when updater.l() is true or the stored f() value differs
        // from compositeKeyHash.
        if (updater.l() || !V7.p_2.a(updater.f(), compositeKeyHash)) {
            updater.I(compositeKeyHash);
            updater.Q(compositeKeyHash, setCompositeKeyHash);
        }
        content.invoke(R0_2.a(R0_2.b(composer)), composer, 0);
        composer.e(2058660585);
        b_2 boxScope = b_2.a;
        // LazyColumn content builder. It captures the preselected country, the list and the
        // callback, and a new one is made on every pass of CountryList.
        final class _CountryList$1$1 extends q_2 implements l_2 {
            final Country $preselectedCountry;
            final List<Country> $countries;
            final l_2 $onCountrySelected;

            public _CountryList$1$1(Country preselected, List<Country> items, l_2 onSelected) {
                super(1);
                $preselectedCountry = preselected;
                $countries = items;
                $onCountrySelected = onSelected;
            }

            @Override
            public Object invoke(Object o) {
                invoke((g0.v_2) o);
                return u_2.a;
            }

            public final void invoke(g0.v_2 $this$LazyColumn) {
                // With a preselected country, three fixed-key items come first: a header, the
                // country itself and a divider. Prefixing "preselected_" to the pinned row's code
                // keeps its key apart from the plain code keys used for the list below.
                if ($preselectedCountry != null) {
                    ComposableSingletons$CountrySelectionModalKt singletons = ComposableSingletons$CountrySelectionModalKt.INSTANCE;
                    g0.v_2.a($this$LazyColumn, "preselected_header", null, singletons.getLambda_2$sdk_core_release(), 2,
                            null);
                    g0.v_2.a($this$LazyColumn, "preselected_" + $preselectedCountry.getCode(), null,
                            E0.c_2.c(722090007, true,
                            new CountrySelectionModalKt$CountryList$1$1$1($preselectedCountry, $onCountrySelected)), 2,
                            null);
                    g0.v_2.a($this$LazyColumn, "preselected_divider", null, singletons.getLambda_3$sdk_core_release(), 2,
                            null);
                }
                // The main rows use count items.size(), keys from getCode through the $2 wrapper,
                // a null content type through $3, and row content from $4. keyFactory is a
                // non-null singleton, so the null branch of the key conditional is not taken.
                List<Country> items = $countries;
                CountrySelectionModalKt$CountryList$1$1$2 keyFactory = CountrySelectionModalKt$CountryList$1$1$2.INSTANCE;
                l_2 onSelected = $onCountrySelected;
                CountrySelectionModalKt$CountryList$1$1$invoke$$inlined$items$default$1 contentTypeFactory = CountrySelectionModalKt$CountryList$1$1$invoke$$inlined$items$default$1.INSTANCE;
                $this$LazyColumn.b(items.size(),
                        keyFactory != null
                        ? new CountrySelectionModalKt$CountryList$1$1$invoke$$inlined$items$default$2(keyFactory, items)
                        : null,
                        new CountrySelectionModalKt$CountryList$1$1$invoke$$inlined$items$default$3(contentTypeFactory,
                        items),
                        E0.c_2.c(-632812321, true,
                        new CountrySelectionModalKt$CountryList$1$1$invoke$$inlined$items$default$4(items, onSelected)));
            }
        }
        // The fade is active while isAtBottom is false. Once the last row is visible,
        // bottomFadingEdge gets false and draws no gradient, with 40.0F as the fade height. The
        // rows are spaced with h_2.l(2).
        g0.a_2.a(bottomFadingEdge(f_2.f(i_2.a_5, 0.0F, 1, null), 40.0F, !CountryList$lambda$11(isAtBottom)), listState,
                null, false, f0.b_2.a.n(h_2.l(2)), null, null, false,
                new _CountryList$1$1(preselectedCountry, countries, onCountrySelected), composer, 24576, 236);
        // Closes the Box's groups in reverse order of opening.
        composer.N();
        composer.O();
        composer.N();
        composer.N();
        if (o_2.G()) {
            o_2.R();
        }
        // composer.x() may return null, in which case nothing is registered. Otherwise the lambda
        // calls CountryList again with the original list, countries, callback, changed and
        // defaults, and the resolved boxModifier.
        P0_2 scope = composer.x();
        if (scope != null) {
            final class _CountryList$2 extends q_2 implements p_2 {
                final List<Country> $countries;
                final Country $selectedCountry;
                final Country $preselectedCountry;
                final l_2 $onCountrySelected;
                final i_2 $modifier;
                final int $$changed;
                final int $$default;

                public _CountryList$2(List<Country> items, Country selected, Country preselected, l_2 onSelected,
                        i_2 itemModifier, int changedFlags, int defaultFlags) {
                    super(2);
                    $countries = items;
                    $selectedCountry = selected;
                    $preselectedCountry = preselected;
                    $onCountrySelected = onSelected;
                    $modifier = itemModifier;
                    $$changed = changedFlags;
                    $$default = defaultFlags;
                }

                @Override
                public Object invoke(Object o, Object o1) {
                    invoke((w0.l_2) o, ((Number) o1).intValue());
                    return u_2.a;
                }

                public final void invoke(w0.l_2 restartComposer, int force) {
                    CountrySelectionModalKt.CountryList($countries, $selectedCountry, $preselectedCountry,
                            $onCountrySelected, $modifier, restartComposer, F0_2.a($$changed | 1), $$default);
                }
            }
            scope.a(new _CountryList$2(countries, selectedCountry, preselectedCountry, onCountrySelected, boxModifier,
                    changed, defaults));
        }
    }

    /**
     * Unwraps the Boolean produced by the isAtBottom calculation.
     */
    private static final boolean CountryList$lambda$11(q1_2 state) {
        return (Boolean) state.getValue();
    }

    /**
     * Draws one row for a country: its flag from the lowercase alpha-2 code, then its name. Bits
     * 1, 2 and 4 of defaults mark country, onClick and modifier as defaulted; only the modifier
     * has a fallback, i_2.a_5. onClick is attached only through the d_2.e call in rowModifier, and
     * this method never calls it directly.
     */
    static final void CountryListItem(Country country, a_2 onClick, i_2 modifier, w0.l_2 parentComposer, int changed,
            int defaults) {
        w0.l_2 composer = parentComposer.q(-1490131883);
        int dirty;
        // Each parameter's bits come either from changed or from a fresh check. Example with
        // changed 0 and defaults 4, as both callers in this file pass, and R(country) and
        // k(onClick) true: 4 | 32 | 0x180 = 420. 420 & 0x2db is 128, not 146, so the row is drawn.
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 0xe) == 0) {
            dirty = (composer.R(country) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x70) == 0) {
            dirty |= composer.k(onClick) ? 32 : 16;
        }
        // When defaults has bit 4 set, the modifier argument is swapped for i_2.a_5, but only
        // inside the drawing branch. If the body is skipped, itemModifier keeps the passed value
        // for the restart lambda.
        int modifierDefault = defaults & 4;
        i_2 itemModifier;
        if (modifierDefault != 0) {
            dirty |= 0x180;
            itemModifier = modifier;
        } else if ((changed & 0x380) == 0) {
            itemModifier = modifier;
            dirty |= composer.R(modifier) ? 256 : 128;
        } else {
            itemModifier = modifier;
        }
        if ((dirty & 0x2db) == 146 && composer.t()) {
            composer.B();
        } else {
            if (modifierDefault != 0) {
                itemModifier = i_2.a_5;
            }
            if (o_2.G()) {
                o_2.S(-1490131883, dirty, -1,
                        "me.didit.sdk.features.document.components.CountryListItem (CountrySelectionModal.kt:370)");
            }
            // rowModifier chains itemModifier through f_2.h, L0.h_2.a with shape
            // l0.g_2.c(h_2.l(8)), d_2.e carrying onClick, and e_2.k with h_2.l(12). Changing the
            // order changes which steps see the shape.
            i_2 rowModifier = androidx.compose.foundation.layout.e_2.k(d_2.e(L0.h_2.a(f_2.h(itemModifier, 0.0F, 1,
                    null), l0.g_2.c(h_2.l(8))), false, null, null, onClick, 7, null), 0.0F, h_2.l(12), 1, null);
            c_2.c_3 verticalAlignment = c_2.a.i();
            f0.b_2.e_2 horizontalArrangement = f0.b_2.a.n(h_2.l(9));
            composer.e(693286680);
            D_2 measurePolicy = U_2.a(horizontalArrangement, verticalAlignment, composer, 54);
            composer.e(-1323940314);
            int compositeKeyHash = w0.i_2.a(composer, 0);
            w_2 localMap = composer.F();
            g_2.a_2 node = g_2.O;
            a_2 nodeFactory = node.a();
            U7.q_2 content = v_2.a(rowModifier);
            if (!(composer.v() instanceof w0.e_2)) {
                w0.i_2.c();
            }
            composer.s();
            if (composer.l()) {
                composer.n(nodeFactory);
            } else {
                composer.H();
            }
            w0.l_2 updater = v1_2.a(composer);
            v1_2.b(updater, measurePolicy, node.c());
            v1_2.b(updater, localMap, node.e());
            p_2 setCompositeKeyHash = node.b();
            if (updater.l() || !V7.p_2.a(updater.f(), compositeKeyHash)) {
                updater.I(compositeKeyHash);
                updater.Q(compositeKeyHash, setCompositeKeyHash);
            }
            content.invoke(R0_2.a(R0_2.b(composer)), composer, 0);
            composer.e(2058660585);
            W_2 rowScope = W_2.a;
            // Locale.ROOT keeps the lowercasing independent of the device locale. Under a Turkish
            // default locale, "IT" would otherwise become "ıt" instead of "it".
            String flagCode = country.getAlpha2Code().toLowerCase(Locale.ROOT);
            // The flag view gets the lowercase code and a size of h_2.l(20).
            RemoteFlagViewKt.RemoteFlagView_uFdPcIQ(flagCode, h_2.l(20), null, composer, 48, 4);
            String name = country.getName();
            F_2 body = DiditTypography.INSTANCE.getBody();
            long pillText = ThemeManager.INSTANCE.getPillText_0d7_KjU();
            // The name uses ThemeManager's pill-text colour and DiditTypography's body style. Its
            // modifier is V_2.b on rowScope with 1.0F.
            I1_2.b(name, V_2.b(rowScope, i_2.a_5, 1.0F, false, 2, null), pillText, 0L, null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, body, composer, 0, 0, 65528);
            composer.N();
            composer.O();
            composer.N();
            composer.N();
            if (o_2.G()) {
                o_2.R();
            }
        }
        // When composer.x() is non-null, the registered lambda calls CountryListItem again with
        // the same country, onClick, itemModifier, changed and defaults.
        P0_2 scope = composer.x();
        if (scope != null) {
            final class _CountryListItem$2 extends q_2 implements p_2 {
                final Country $country;
                final a_2 $onClick;
                final i_2 $modifier;
                final int $$changed;
                final int $$default;

                public _CountryListItem$2(Country item, a_2 click, i_2 resolvedModifier, int changedFlags,
                        int defaultFlags) {
                    super(2);
                    $country = item;
                    $onClick = click;
                    $modifier = resolvedModifier;
                    $$changed = changedFlags;
                    $$default = defaultFlags;
                }

                @Override
                public Object invoke(Object o, Object o1) {
                    invoke((w0.l_2) o, ((Number) o1).intValue());
                    return u_2.a;
                }

                public final void invoke(w0.l_2 restartComposer, int force) {
                    CountrySelectionModalKt.CountryListItem($country, $onClick, $modifier, restartComposer,
                            F0_2.a($$changed | 1), $$default);
                }
            }
            scope.a(new _CountryListItem$2(country, onClick, itemModifier, changed, defaults));
        }
    }

    /**
     * Public entry of the picker. It keeps the search text, derives the displayed countries from
     * it and hands a column of header, search field and body to SdkBottomSheet. onDismiss goes to
     * the sheet, to ModalHeader's close button and to the pick handler, so all three end in the
     * same callback. selectedCountry is passed on to CountryList.
     */
    public static final void CountrySelectionModal(List<Country> countries, Country selectedCountry,
            Country preselectedCountry, l_2 onCountrySelected, a_2 onDismiss, w0.l_2 parentComposer, int changed,
            int defaults) {
        w0.l_2 composer = parentComposer.q(-933854149);
        Country preselected;
        // Bit 4 of defaults makes preselectedCountry null, so nothing is pinned.
        if ((defaults & 4) != 0) {
            preselected = null;
        } else {
            preselected = preselectedCountry;
        }
        if (o_2.G()) {
            o_2.S(-933854149, changed, -1,
                    "me.didit.sdk.features.document.components.CountrySelectionModal (CountrySelectionModal.kt:76)");
        }
        composer.e(-593408911);
        Object searchTextState = composer.f();
        w0.l_2.a_2 composerCompanion = w0.l_2.a;
        // The search state is created only while the slot holds the companion's a() value,
        // starting from the empty string. It then lives in that slot across passes, and the change
        // handler writes into it.
        if (searchTextState == composerCompanion.a()) {
            searchTextState = g1_2.j("", null, 2, null);
            composer.I(searchTextState);
        }
        l0_2 searchText = (l0_2) searchTextState;
        composer.N();
        // Reading the search text here lets it take part in the invalid check below, so a new
        // query rebuilds the displayed-list calculation.
        String currentSearch = CountrySelectionModal$lambda$1(searchText);
        composer.e(-593408804);
        // The calculation is rebuilt when the search text or countries are reported changed, or
        // when the bits of changed, or composer.R, report preselected as changed. Each rebuild
        // captures the current values. The | operators evaluate every R call on each pass.
        boolean invalid = composer.R(currentSearch) | composer.R(countries)
                | ((changed & 0x380 ^ 0x180) > 256 && composer.R(preselected) || (changed & 0x180) == 256);
        Object displayedState = composer.f();
        if (invalid || displayedState == composerCompanion.a()) {
            // Filters by the search text and, while not searching, leaves out the preselected country shown on top
            final class _CountrySelectionModal$displayedCountries$2$1 extends q_2 implements a_2 {
                final List<Country> $countries;
                final Country $preselectedCountry;
                final l0_2 $searchText$delegate;

                public _CountrySelectionModal$displayedCountries$2$1(List<Country> items, Country preselectedItem,
                        l0_2 searchState) {
                    super(0);
                    $countries = items;
                    $preselectedCountry = preselectedItem;
                    $searchText$delegate = searchState;
                }

                @Override
                public final List<Country> invoke() {
                    List list;
                    // An empty query returns countries itself, unfiltered; otherwise
                    // Country.Companion.search receives the query and the list.
                    if (CountrySelectionModalKt.CountrySelectionModal$lambda$1($searchText$delegate).length() == 0) {
                        list = $countries;
                    } else {
                        list = Country.Companion.search(
                                CountrySelectionModalKt.CountrySelectionModal$lambda$1($searchText$delegate),
                                $countries);
                    }
                    // Only while the query is empty and a preselected country exists, every entry
                    // whose code equals the preselected code is dropped; V7.p_2.a does the
                    // comparison. Example: codes [A, B, C] with preselected B give [A, C]; with
                    // query "x" this step removes nothing.
                    if (CountrySelectionModalKt.CountrySelectionModal$lambda$1($searchText$delegate).length() == 0) {
                        Country country = $preselectedCountry;
                        if (country != null) {
                            Iterable iterable = (Iterable) list;
                            ArrayList filtered = new ArrayList<>();
                            for (Object item : iterable) {
                                if (!V7.p_2.a(((Country) item).getCode(), country.getCode())) {
                                    filtered.add(item);
                                }
                            }
                            list = filtered;
                        }
                    }
                    return list;
                }
            }
            // The new calculation is stored with composer.I, so passes without invalidation reuse
            // it.
            displayedState = g1_2.d(new _CountrySelectionModal$displayedCountries$2$1(countries, preselected,
                    searchText));
            composer.I(displayedState);
        }
        q1_2 displayedCountries = (q1_2) displayedState;
        composer.N();
        // Sheet content. It lays out a column of ModalHeader, SearchField and one of three bodies,
        // using the captured callbacks, the search state and the displayed-list state.
        final class _CountrySelectionModal$1 extends q_2 implements U7.q_2 {
            final a_2 $onDismiss;
            final List<Country> $countries;
            final Country $preselectedCountry;
            final Country $selectedCountry;
            final l_2 $onCountrySelected;
            final l0_2 $searchText$delegate;
            final q1_2 $displayedCountries$delegate;

            public _CountrySelectionModal$1(a_2 dismiss, List<Country> items, Country preselectedItem,
                    Country selectedItem, l_2 onSelected, l0_2 searchState, q1_2 displayedState) {
                super(3);
                $onDismiss = dismiss;
                $countries = items;
                $preselectedCountry = preselectedItem;
                $selectedCountry = selectedItem;
                $onCountrySelected = onSelected;
                $searchText$delegate = searchState;
                $displayedCountries$delegate = displayedState;
            }

            @Override
            public Object invoke(Object o, Object o1, Object o2) {
                invoke((f0.l_2) o, (w0.l_2) o1, ((Number) o2).intValue());
                return u_2.a;
            }

            public final void invoke(f0.l_2 $this$SdkBottomSheet, w0.l_2 sheetComposer, int sheetChanged) {
                // When the bits of sheetChanged match and sheetComposer.t() is true, the whole
                // sheet body is skipped through B().
                if ((sheetChanged & 0x51) == 16 && sheetComposer.t()) {
                    sheetComposer.B();
                } else {
                    if (o_2.G()) {
                        o_2.S(597745975, sheetChanged, -1,
                                "me.didit.sdk.features.document.components.CountrySelectionModal.<anonymous> (CountrySelectionModal.kt:103)");
                    }
                    i_2.a_2 emptyModifier = i_2.a_5;
                    i_2 columnModifier = i0_2.c(f_2.f(emptyModifier, 0.0F, 1, null));
                    a_2 dismiss = $onDismiss;
                    List<Country> allCountries = $countries;
                    Country preselectedItem = $preselectedCountry;
                    Country selectedItem = $selectedCountry;
                    l_2 onSelected = $onCountrySelected;
                    l0_2 searchState = $searchText$delegate;
                    q1_2 displayedState = $displayedCountries$delegate;
                    sheetComposer.e(-483455358);
                    D_2 measurePolicy = k_2.a(f0.b_2.a.g(), c_2.a.k(), sheetComposer, 0);
                    sheetComposer.e(-1323940314);
                    int compositeKeyHash = w0.i_2.a(sheetComposer, 0);
                    w_2 localMap = sheetComposer.F();
                    g_2.a_2 node = g_2.O;
                    a_2 nodeFactory = node.a();
                    U7.q_2 content = v_2.a(columnModifier);
                    if (!(sheetComposer.v() instanceof w0.e_2)) {
                        w0.i_2.c();
                    }
                    sheetComposer.s();
                    if (sheetComposer.l()) {
                        sheetComposer.n(nodeFactory);
                    } else {
                        sheetComposer.H();
                    }
                    w0.l_2 updater = v1_2.a(sheetComposer);
                    v1_2.b(updater, measurePolicy, node.c());
                    v1_2.b(updater, localMap, node.e());
                    p_2 setCompositeKeyHash = node.b();
                    if (updater.l() || !V7.p_2.a(updater.f(), compositeKeyHash)) {
                        updater.I(compositeKeyHash);
                        updater.Q(compositeKeyHash, setCompositeKeyHash);
                    }
                    content.invoke(R0_2.a(R0_2.b(sheetComposer)), sheetComposer, 0);
                    sheetComposer.e(2058660585);
                    m_2 columnScope = m_2.a;
                    // ModalHeader gets only dismiss and no modifier; its second defaults bit makes
                    // it use i_2.a_5.
                    CountrySelectionModalKt.ModalHeader(dismiss, null, sheetComposer, 0, 2);
                    String query = CountrySelectionModalKt.CountrySelectionModal$lambda$1(searchState);
                    sheetComposer.e(-1805514491);
                    // The text-change handler is made only when the slot holds a() and is not
                    // rebuilt afterwards. Its only capture is searchState, which itself stays in a
                    // composer slot.
                    Object onTextChangeState = sheetComposer.f();
                    w0.l_2.a_2 companion = w0.l_2.a;
                    if (onTextChangeState == companion.a()) {
                        onTextChangeState = new CountrySelectionModalKt$CountrySelectionModal$1$1$1$1(searchState);
                        sheetComposer.I(onTextChangeState);
                    }
                    l_2 onTextChange = (l_2) onTextChangeState;
                    sheetComposer.N();
                    i_2 searchModifier = f_2.h(emptyModifier, 0.0F, 1, null);
                    // The same 32 is passed to both the search field's and the list's e_2.k
                    // modifiers.
                    float horizontalPadding = 32;
                    CountrySelectionModalKt.SearchField(query, onTextChange,
                            androidx.compose.foundation.layout.e_2.m(androidx.compose.foundation.layout.e_2.k(
                            searchModifier, h_2.l(horizontalPadding), 0.0F, 2, null), 0.0F, 0.0F, 0.0F, h_2.l(8), 7,
                            null), sheetComposer, 432, 0);
                    // The body is chosen in order. An empty countries list shows NoCountriesView.
                    // An empty displayed list shows EmptySearchView, unless a preselected country
                    // exists and the query is empty. Otherwise the list is shown. Example:
                    // countries [B] with preselected B and no query leave the displayed list
                    // empty, yet the list branch runs and shows only the pinned B.
                    if (allCountries.isEmpty()) {
                        sheetComposer.e(-1805514191);
                        CountrySelectionModalKt.NoCountriesView(f0.l_2.c(columnScope, emptyModifier, 1.0F, false, 2,
                                null), sheetComposer, 0, 0);
                        sheetComposer.N();
                    } else if (CountrySelectionModalKt.CountrySelectionModal$lambda$4(displayedState).isEmpty()
                            && (preselectedItem == null
                            || CountrySelectionModalKt.CountrySelectionModal$lambda$1(searchState).length() != 0)) {
                        sheetComposer.e(-1805514004);
                        CountrySelectionModalKt.EmptySearchView(f0.l_2.c(columnScope, emptyModifier, 1.0F, false, 2,
                                null), sheetComposer, 0, 0);
                        sheetComposer.N();
                    } else {
                        sheetComposer.e(-1805513881);
                        // With an empty query visibleCountries already excludes the preselected
                        // country, so pinning it does not show it twice.
                        List visibleCountries = CountrySelectionModalKt.CountrySelectionModal$lambda$4(displayedState);
                        // The preselected country is only pinned on top while not searching
                        Country pinnedCountry = CountrySelectionModalKt.CountrySelectionModal$lambda$1(searchState)
                                .length() == 0 ? preselectedItem : null;
                        sheetComposer.e(-1805513606);
                        // The pick handler is rebuilt when onSelected or dismiss is reported
                        // changed, so a click reaches the current callbacks.
                        boolean callbacksChanged = sheetComposer.k(onSelected) | sheetComposer.k(dismiss);
                        Object onPickState = sheetComposer.f();
                        if (callbacksChanged || onPickState == companion.a()) {
                            onPickState = new CountrySelectionModalKt$CountrySelectionModal$1$1$2$1(onSelected, dismiss);
                            sheetComposer.I(onPickState);
                        }
                        l_2 onPick = (l_2) onPickState;
                        sheetComposer.N();
                        // The trailing 8 and 0 are changed and defaults. With defaults 0, bit 0x10
                        // is clear and CountryList uses this weighted, padded modifier instead of
                        // i_2.a_5.
                        CountrySelectionModalKt.CountryList(visibleCountries, selectedItem, pinnedCountry, onPick,
                                androidx.compose.foundation.layout.e_2.k(f0.l_2.c(columnScope, emptyModifier, 1.0F,
                                false, 2, null), h_2.l(horizontalPadding), 0.0F, 2, null), sheetComposer, 8, 0);
                        sheetComposer.N();
                    }
                    sheetComposer.N();
                    sheetComposer.O();
                    sheetComposer.N();
                    sheetComposer.N();
                    if (o_2.G()) {
                        o_2.R();
                    }
                }
            }
        }
        // The sheet gets onDismiss, ThemeManager's background colour, 1.0F and the column content
        // wrapped under key 597745975, the same number passed to o_2.S inside that content.
        SdkBottomSheetKt.SdkBottomSheet_FU0evQE(onDismiss, null, ThemeManager.INSTANCE.getBackground_0d7_KjU(), null,
                1.0F,
                E0.c_2.b(composer, 597745975, true,
                new _CountrySelectionModal$1(onDismiss, countries, preselected, selectedCountry, onCountrySelected,
                searchText, displayedCountries)),
                composer, changed >> 12 & 0xe | 0x36000, 10);
        if (o_2.G()) {
            o_2.R();
        }
        // When composer.x() is non-null, the registered lambda calls CountrySelectionModal again
        // with the resolved preselected value and the original changed and defaults.
        P0_2 scope = composer.x();
        if (scope != null) {
            final class _CountrySelectionModal$2 extends q_2 implements p_2 {
                final List<Country> $countries;
                final Country $selectedCountry;
                final Country $preselectedCountry;
                final l_2 $onCountrySelected;
                final a_2 $onDismiss;
                final int $$changed;
                final int $$default;

                public _CountrySelectionModal$2(List<Country> items, Country selectedItem, Country preselectedItem,
                        l_2 onSelected, a_2 dismiss, int changedFlags, int defaultFlags) {
                    super(2);
                    $countries = items;
                    $selectedCountry = selectedItem;
                    $preselectedCountry = preselectedItem;
                    $onCountrySelected = onSelected;
                    $onDismiss = dismiss;
                    $$changed = changedFlags;
                    $$default = defaultFlags;
                }

                @Override
                public Object invoke(Object o, Object o1) {
                    invoke((w0.l_2) o, ((Number) o1).intValue());
                    return u_2.a;
                }

                public final void invoke(w0.l_2 restartComposer, int force) {
                    CountrySelectionModalKt.CountrySelectionModal($countries, $selectedCountry, $preselectedCountry,
                            $onCountrySelected, $onDismiss, restartComposer, F0_2.a($$changed | 1), $$default);
                }
            }
            scope.a(new _CountrySelectionModal$2(countries, selectedCountry, preselected, onCountrySelected, onDismiss,
                    changed, defaults));
        }
    }

    /**
     * Reads the search text from its state.
     */
    private static final String CountrySelectionModal$lambda$1(l0_2 state) {
        return (String) state.getValue();
    }

    /**
     * Writes a new search text into the state. It is package-visible so
     * CountrySelectionModalKt$CountrySelectionModal$1$1$1$1 can call it.
     */
    static final void CountrySelectionModal$lambda$2(l0_2 state, String value) {
        state.setValue(value);
    }

    /**
     * Reads the derived list of displayed countries from its state.
     */
    private static final List<Country> CountrySelectionModal$lambda$4(q1_2 state) {
        return (List) state.getValue();
    }

    /**
     * Shown when a non-empty country list leaves nothing to display for the query. Its column
     * holds a 48-unit icon, the country_no_results headline in the primary colour and the
     * country_try_different_search hint in the secondary colour, with DiditDimensions' MD and SM
     * spacers between them.
     */
    private static final void EmptySearchView(i_2 modifier, w0.l_2 parentComposer, int changed, int defaults) {
        w0.l_2 composer = parentComposer.q(1267936402);
        // Only bit 1 of defaults is read: it stands for the modifier, which is then replaced by
        // i_2.a_5 in the drawing branch.
        int modifierDefault = defaults & 1;
        int dirty;
        i_2 viewModifier;
        if (modifierDefault != 0) {
            dirty = changed | 6;
            viewModifier = modifier;
        } else if ((changed & 0xe) == 0) {
            viewModifier = modifier;
            dirty = (composer.R(modifier) ? 4 : 2) | changed;
        } else {
            viewModifier = modifier;
            dirty = changed;
        }
        if ((dirty & 0xb) == 2 && composer.t()) {
            composer.B();
        } else {
            if (modifierDefault != 0) {
                viewModifier = i_2.a_5;
            }
            if (o_2.G()) {
                o_2.S(1267936402, dirty, -1,
                        "me.didit.sdk.features.document.components.EmptySearchView (CountrySelectionModal.kt:396)");
            }
            i_2 columnModifier = f_2.h(viewModifier, 0.0F, 1, null);
            c_2.b_2 horizontalAlignment = c_2.a.g();
            f0.b_2.e_2 verticalArrangement = f0.b_2.a.b();
            composer.e(-483455358);
            D_2 measurePolicy = k_2.a(verticalArrangement, horizontalAlignment, composer, 54);
            composer.e(-1323940314);
            int compositeKeyHash = w0.i_2.a(composer, 0);
            w_2 localMap = composer.F();
            g_2.a_2 node = g_2.O;
            a_2 nodeFactory = node.a();
            U7.q_2 content = v_2.a(columnModifier);
            if (!(composer.v() instanceof w0.e_2)) {
                w0.i_2.c();
            }
            composer.s();
            if (composer.l()) {
                composer.n(nodeFactory);
            } else {
                composer.H();
            }
            w0.l_2 updater = v1_2.a(composer);
            v1_2.b(updater, measurePolicy, node.c());
            v1_2.b(updater, localMap, node.e());
            p_2 setCompositeKeyHash = node.b();
            if (updater.l() || !V7.p_2.a(updater.f(), compositeKeyHash)) {
                updater.I(compositeKeyHash);
                updater.Q(compositeKeyHash, setCompositeKeyHash);
            }
            content.invoke(R0_2.a(R0_2.b(composer)), composer, 0);
            composer.e(2058660585);
            m_2 columnScope = m_2.a;
            // The icon is coloured with ThemeManager's surface1 and has null as its description.
            S0.d_2 searchIcon = j_2.a(p0.b_2.a.a());
            ThemeManager manager = ThemeManager.INSTANCE;
            long surface1 = manager.getSurface1_0d7_KjU();
            i_2.a_2 emptyModifier = i_2.a_5;
            O0_2.b(searchIcon, null, f_2.r(emptyModifier, h_2.l(48)), surface1, composer, 432, 0);
            DiditDimensions dimensions = DiditDimensions.INSTANCE;
            Z_2.a(f_2.i(emptyModifier, dimensions.getSpacingMD_D9Ej5fM()), composer, 6);
            String title = i1.f_2.a(R_2.string.country_no_results, composer, 0);
            DiditTypography typography = DiditTypography.INSTANCE;
            F_2 headline = typography.getHeadline();
            long primary = manager.getPrimary_0d7_KjU();
            I1_2.b(title, null, primary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, headline,
                    composer, 0, 0, 65530);
            Z_2.a(f_2.i(emptyModifier, dimensions.getSpacingSM_D9Ej5fM()), composer, 6);
            String hint = i1.f_2.a(R_2.string.country_try_different_search, composer, 0);
            F_2 body = typography.getBody();
            I1_2.b(hint, null, manager.getSecondary_0d7_KjU(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                    0, null, body, composer, 0, 0, 65530);
            composer.N();
            composer.O();
            composer.N();
            composer.N();
            if (o_2.G()) {
                o_2.R();
            }
        }
        // When composer.x() is non-null, the registered lambda calls EmptySearchView again with
        // viewModifier, changed and defaults.
        P0_2 scope = composer.x();
        if (scope != null) {
            final class _EmptySearchView$2 extends q_2 implements p_2 {
                final i_2 $modifier;
                final int $$changed;
                final int $$default;

                public _EmptySearchView$2(i_2 resolvedModifier, int changedFlags, int defaultFlags) {
                    super(2);
                    $modifier = resolvedModifier;
                    $$changed = changedFlags;
                    $$default = defaultFlags;
                }

                @Override
                public Object invoke(Object o, Object o1) {
                    invoke((w0.l_2) o, ((Number) o1).intValue());
                    return u_2.a;
                }

                public final void invoke(w0.l_2 restartComposer, int force) {
                    CountrySelectionModalKt.EmptySearchView($modifier, restartComposer, F0_2.a($$changed | 1),
                            $$default);
                }
            }
            scope.a(new _EmptySearchView$2(viewModifier, changed, defaults));
        }
    }

    /**
     * Draws the sheet header as a column of two boxes. The first holds a 36 by 5 handle. The
     * second holds a 32-unit close button, the select-country title and a 32-unit spacer, placed
     * at separate alignments of the same box. Bit 1 of defaults marks onDismiss and bit 2 the
     * modifier; only the modifier falls back, to i_2.a_5.
     */
    private static final void ModalHeader(a_2 onDismiss, i_2 modifier, w0.l_2 parentComposer, int changed,
            int defaults) {
        w0.l_2 composer = parentComposer.q(1960950046);
        int dirty;
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 0xe) == 0) {
            dirty = (composer.k(onDismiss) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int modifierDefault = 2 & defaults;
        i_2 headerModifier;
        if (modifierDefault != 0) {
            dirty |= 0x30;
            headerModifier = modifier;
        } else if ((changed & 0x70) == 0) {
            headerModifier = modifier;
            dirty |= composer.R(modifier) ? 32 : 16;
        } else {
            headerModifier = modifier;
        }
        if ((dirty & 0x5b) == 18 && composer.t()) {
            composer.B();
        } else {
            if (modifierDefault != 0) {
                headerModifier = i_2.a_5;
            }
            if (o_2.G()) {
                o_2.S(1960950046, dirty, -1,
                        "me.didit.sdk.features.document.components.ModalHeader (CountrySelectionModal.kt:152)");
            }
            i_2 columnModifier = f_2.h(headerModifier, 0.0F, 1, null);
            composer.e(-483455358);
            f0.b_2.l_2 verticalArrangement = f0.b_2.a.g();
            c_2.a_2 alignment = c_2.a;
            D_2 columnPolicy = k_2.a(verticalArrangement, alignment.k(), composer, 0);
            composer.e(-1323940314);
            int columnHash = w0.i_2.a(composer, 0);
            w_2 columnLocals = composer.F();
            g_2.a_2 node = g_2.O;
            a_2 columnFactory = node.a();
            U7.q_2 columnContent = v_2.a(columnModifier);
            if (!(composer.v() instanceof w0.e_2)) {
                w0.i_2.c();
            }
            composer.s();
            if (composer.l()) {
                composer.n(columnFactory);
            } else {
                composer.H();
            }
            w0.l_2 columnUpdater = v1_2.a(composer);
            v1_2.b(columnUpdater, columnPolicy, node.c());
            v1_2.b(columnUpdater, columnLocals, node.e());
            p_2 columnSetHash = node.b();
            if (columnUpdater.l() || !V7.p_2.a(columnUpdater.f(), columnHash)) {
                columnUpdater.I(columnHash);
                columnUpdater.Q(columnHash, columnSetHash);
            }
            columnContent.invoke(R0_2.a(R0_2.b(composer)), composer, 0);
            composer.e(2058660585);
            m_2 columnScope = m_2.a;
            i_2.a_2 emptyModifier = i_2.a_5;
            i_2 handleRowModifier = f_2.h(emptyModifier, 0.0F, 1, null);
            float handleTop = h_2.l(8);
            float smallPadding = 4;
            // The handle box uses h_2.l(8) and h_2.l(4) with mask 5 in e_2.m.
            i_2 handleBoxModifier = androidx.compose.foundation.layout.e_2.m(handleRowModifier, 0.0F, handleTop, 0.0F,
                    h_2.l(smallPadding), 5, null);
            c_2 handleAlignment = alignment.e();
            composer.e(733328855);
            D_2 handlePolicy = e_2.g(handleAlignment, false, composer, 6);
            composer.e(-1323940314);
            int handleHash = w0.i_2.a(composer, 0);
            w_2 handleLocals = composer.F();
            a_2 handleFactory = node.a();
            U7.q_2 handleContent = v_2.a(handleBoxModifier);
            if (!(composer.v() instanceof w0.e_2)) {
                w0.i_2.c();
            }
            composer.s();
            if (composer.l()) {
                composer.n(handleFactory);
            } else {
                composer.H();
            }
            w0.l_2 handleUpdater = v1_2.a(composer);
            v1_2.b(handleUpdater, handlePolicy, node.c());
            v1_2.b(handleUpdater, handleLocals, node.e());
            p_2 handleSetHash = node.b();
            if (handleUpdater.l() || !V7.p_2.a(handleUpdater.f(), handleHash)) {
                handleUpdater.I(handleHash);
                handleUpdater.Q(handleHash, handleSetHash);
            }
            handleContent.invoke(R0_2.a(R0_2.b(composer)), composer, 0);
            composer.e(2058660585);
            f0.g_2 boxScope = b_2.a;
            // Drag handle of the sheet
            e_2.a(androidx.compose.foundation.c_2.d(L0.h_2.a(f_2.t(emptyModifier, h_2.l(36), h_2.l(5)),
                    l0.g_2.a(50)), y0_2.d(4291809231L), null, 2, null), composer, 0);
            composer.N();
            composer.O();
            composer.N();
            composer.N();
            i_2 titleRowModifier = f_2.h(emptyModifier, 0.0F, 1, null);
            float sidePadding = 20;
            float start = h_2.l(sidePadding);
            float end = h_2.l(sidePadding);
            i_2 titleBoxModifier = androidx.compose.foundation.layout.e_2.l(titleRowModifier, start,
                    h_2.l(smallPadding), end, h_2.l(24));
            composer.e(733328855);
            D_2 titlePolicy = e_2.g(alignment.o(), false, composer, 0);
            composer.e(-1323940314);
            int titleHash = w0.i_2.a(composer, 0);
            w_2 titleLocals = composer.F();
            a_2 titleFactory = node.a();
            U7.q_2 titleContent = v_2.a(titleBoxModifier);
            if (!(composer.v() instanceof w0.e_2)) {
                w0.i_2.c();
            }
            composer.s();
            if (composer.l()) {
                composer.n(titleFactory);
            } else {
                composer.H();
            }
            w0.l_2 titleUpdater = v1_2.a(composer);
            v1_2.b(titleUpdater, titlePolicy, node.c());
            v1_2.b(titleUpdater, titleLocals, node.e());
            p_2 titleSetHash = node.b();
            if (titleUpdater.l() || !V7.p_2.a(titleUpdater.f(), titleHash)) {
                titleUpdater.I(titleHash);
                titleUpdater.Q(titleHash, titleSetHash);
            }
            titleContent.invoke(R0_2.a(R0_2.b(composer)), composer, 0);
            composer.e(2058660585);
            // The close button is placed with boxScope.h at alignment.h(), sized 32, given shape
            // l0.g_2.a(50) and ThemeManager's surface2 colour.
            i_2 closeAligned = boxScope.h(emptyModifier, alignment.h());
            float buttonSize = 32;
            i_2 closeClipped = L0.h_2.a(f_2.r(closeAligned, h_2.l(buttonSize)), l0.g_2.a(50));
            ThemeManager manager = ThemeManager.INSTANCE;
            i_2 closeBackground = androidx.compose.foundation.c_2.d(closeClipped, manager.getSurface2_0d7_KjU(), null,
                    2, null);
            composer.e(-499278957);
            // dismissChanged is set when the onDismiss bits of dirty equal 4. Example: changed 0
            // and k(onDismiss) true give those bits as 4 and a new close action; false gives 2,
            // and the stored action is kept.
            int dismissChanged = (dirty & 0xe) == 4 ? 1 : 0;
            Object onCloseState = composer.f();
            if (dismissChanged != 0 || onCloseState == w0.l_2.a.a()) {
                final class _ModalHeader$1$2$1$1 extends q_2 implements a_2 {
                    final a_2 $onDismiss;

                    public _ModalHeader$1$2$1$1(a_2 dismiss) {
                        super(0);
                        $onDismiss = dismiss;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return u_2.a;
                    }

                    public final void invoke_2() {
                        $onDismiss.invoke();
                    }
                }
                onCloseState = new _ModalHeader$1$2$1$1(onDismiss);
                composer.I(onCloseState);
            }
            a_2 onClose = (a_2) onCloseState;
            composer.N();
            // onClose is attached through d_2.e, so pressing the button calls onDismiss via
            // _ModalHeader$1$2$1$1.
            i_2 closeModifier = d_2.e(closeBackground, false, null, null, onClose, 7, null);
            c_2 closeAlignment = alignment.e();
            composer.e(733328855);
            D_2 closePolicy = e_2.g(closeAlignment, false, composer, 6);
            composer.e(-1323940314);
            int closeHash = w0.i_2.a(composer, 0);
            w_2 closeLocals = composer.F();
            a_2 closeFactory = node.a();
            U7.q_2 closeContent = v_2.a(closeModifier);
            if (!(composer.v() instanceof w0.e_2)) {
                w0.i_2.c();
            }
            composer.s();
            if (composer.l()) {
                composer.n(closeFactory);
            } else {
                composer.H();
            }
            w0.l_2 closeUpdater = v1_2.a(composer);
            v1_2.b(closeUpdater, closePolicy, node.c());
            v1_2.b(closeUpdater, closeLocals, node.e());
            p_2 closeSetHash = node.b();
            if (closeUpdater.l() || !V7.p_2.a(closeUpdater.f(), closeHash)) {
                closeUpdater.I(closeHash);
                closeUpdater.Q(closeHash, closeSetHash);
            }
            closeContent.invoke(R0_2.a(R0_2.b(composer)), composer, 0);
            composer.e(2058660585);
            // The close icon's description is the common_close string and its colour is
            // ThemeManager's pill-text colour.
            S0.d_2 closeIcon = r0.d_2.a(p0.b_2.a.a());
            String closeDescription = i1.f_2.a(R_2.string.common_close, composer, 0);
            long pillText = manager.getPillText_0d7_KjU();
            O0_2.b(closeIcon, closeDescription, f_2.r(emptyModifier, h_2.l(16)), pillText, composer, 384, 0);
            composer.N();
            composer.O();
            composer.N();
            composer.N();
            // The title reads document_select_country in the headline style and primary colour,
            // placed at alignment.e().
            String title = i1.f_2.a(R_2.string.document_select_country, composer, 0);
            F_2 headline = DiditTypography.INSTANCE.getHeadline();
            long primary = manager.getPrimary_0d7_KjU();
            I1_2.b(title, boxScope.h(emptyModifier, alignment.e()), primary, 0L, null, null, null, 0L, null, null, 0L,
                    0, false, 0, 0, null, headline, composer, 0, 0, 65528);
            // Balances the close button so the title stays centred
            Z_2.a(f_2.r(boxScope.h(emptyModifier, alignment.f()), h_2.l(buttonSize)), composer, 0);
            composer.N();
            composer.O();
            composer.N();
            composer.N();
            composer.N();
            composer.O();
            composer.N();
            composer.N();
            if (o_2.G()) {
                o_2.R();
            }
        }
        // When composer.x() is non-null, the registered lambda calls ModalHeader again with
        // onDismiss, headerModifier, changed and defaults.
        P0_2 scope = composer.x();
        if (scope != null) {
            final class _ModalHeader$2 extends q_2 implements p_2 {
                final a_2 $onDismiss;
                final i_2 $modifier;
                final int $$changed;
                final int $$default;

                public _ModalHeader$2(a_2 dismiss, i_2 resolvedModifier, int changedFlags, int defaultFlags) {
                    super(2);
                    $onDismiss = dismiss;
                    $modifier = resolvedModifier;
                    $$changed = changedFlags;
                    $$default = defaultFlags;
                }

                @Override
                public Object invoke(Object o, Object o1) {
                    invoke((w0.l_2) o, ((Number) o1).intValue());
                    return u_2.a;
                }

                public final void invoke(w0.l_2 restartComposer, int force) {
                    CountrySelectionModalKt.ModalHeader($onDismiss, $modifier, restartComposer, F0_2.a($$changed | 1),
                            $$default);
                }
            }
            scope.a(new _ModalHeader$2(onDismiss, headerModifier, changed, defaults));
        }
    }

    /**
     * Shown when the countries list passed to CountrySelectionModal is empty. It shows the
     * document_no_countries message in the body style and secondary colour in a full-width column.
     * Only bit 1 of defaults is read, for the modifier.
     */
    private static final void NoCountriesView(i_2 modifier, w0.l_2 parentComposer, int changed, int defaults) {
        w0.l_2 composer = parentComposer.q(-476151632);
        int modifierDefault = defaults & 1;
        int dirty;
        i_2 viewModifier;
        if (modifierDefault != 0) {
            dirty = changed | 6;
            viewModifier = modifier;
        } else if ((changed & 0xe) == 0) {
            viewModifier = modifier;
            dirty = (composer.R(modifier) ? 4 : 2) | changed;
        } else {
            viewModifier = modifier;
            dirty = changed;
        }
        if ((dirty & 0xb) == 2 && composer.t()) {
            composer.B();
        } else {
            if (modifierDefault != 0) {
                viewModifier = i_2.a_5;
            }
            if (o_2.G()) {
                o_2.S(-476151632, dirty, -1,
                        "me.didit.sdk.features.document.components.NoCountriesView (CountrySelectionModal.kt:430)");
            }
            i_2 columnModifier = f_2.h(viewModifier, 0.0F, 1, null);
            c_2.b_2 horizontalAlignment = c_2.a.g();
            f0.b_2.e_2 verticalArrangement = f0.b_2.a.b();
            composer.e(-483455358);
            D_2 measurePolicy = k_2.a(verticalArrangement, horizontalAlignment, composer, 54);
            composer.e(-1323940314);
            int compositeKeyHash = w0.i_2.a(composer, 0);
            w_2 localMap = composer.F();
            g_2.a_2 node = g_2.O;
            a_2 nodeFactory = node.a();
            U7.q_2 content = v_2.a(columnModifier);
            if (!(composer.v() instanceof w0.e_2)) {
                w0.i_2.c();
            }
            composer.s();
            if (composer.l()) {
                composer.n(nodeFactory);
            } else {
                composer.H();
            }
            w0.l_2 updater = v1_2.a(composer);
            v1_2.b(updater, measurePolicy, node.c());
            v1_2.b(updater, localMap, node.e());
            p_2 setCompositeKeyHash = node.b();
            if (updater.l() || !V7.p_2.a(updater.f(), compositeKeyHash)) {
                updater.I(compositeKeyHash);
                updater.Q(compositeKeyHash, setCompositeKeyHash);
            }
            content.invoke(R0_2.a(R0_2.b(composer)), composer, 0);
            composer.e(2058660585);
            m_2 columnScope = m_2.a;
            String message = i1.f_2.a(R_2.string.document_no_countries, composer, 0);
            F_2 body = DiditTypography.INSTANCE.getBody();
            I1_2.b(message, null, ThemeManager.INSTANCE.getSecondary_0d7_KjU(), 0L, null, null, null, 0L, null, null,
                    0L, 0, false, 0, 0, null, body, composer, 0, 0, 65530);
            composer.N();
            composer.O();
            composer.N();
            composer.N();
            if (o_2.G()) {
                o_2.R();
            }
        }
        P0_2 scope = composer.x();
        if (scope != null) {
            final class _NoCountriesView$2 extends q_2 implements p_2 {
                final i_2 $modifier;
                final int $$changed;
                final int $$default;

                public _NoCountriesView$2(i_2 resolvedModifier, int changedFlags, int defaultFlags) {
                    super(2);
                    $modifier = resolvedModifier;
                    $$changed = changedFlags;
                    $$default = defaultFlags;
                }

                @Override
                public Object invoke(Object o, Object o1) {
                    invoke((w0.l_2) o, ((Number) o1).intValue());
                    return u_2.a;
                }

                public final void invoke(w0.l_2 restartComposer, int force) {
                    CountrySelectionModalKt.NoCountriesView($modifier, restartComposer, F0_2.a($$changed | 1),
                            $$default);
                }
            }
            // The registered lambda calls NoCountriesView again with viewModifier, changed and
            // defaults.
            scope.a(new _NoCountriesView$2(viewModifier, changed, defaults));
        }
    }

    /**
     * Search input for the picker. SearchField keeps no text of its own: text and onTextChange go
     * straight to m0.c_2.a. The decoration lambda draws a framed row with a search icon, the inner
     * field with a placeholder when text is empty, and a clear button when it is not. Bits 1, 2
     * and 4 of defaults mark text, onTextChange and modifier; only the modifier falls back, to
     * i_2.a_5.
     */
    private static final void SearchField(String text, l_2 onTextChange, i_2 modifier, w0.l_2 parentComposer,
            int changed, int defaults) {
        w0.l_2 composer = parentComposer.q(719813572);
        int dirty;
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 0xe) == 0) {
            dirty = (composer.R(text) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x70) == 0) {
            dirty |= composer.k(onTextChange) ? 32 : 16;
        }
        int modifierDefault = defaults & 4;
        i_2 fieldModifier;
        if (modifierDefault != 0) {
            dirty |= 0x180;
            fieldModifier = modifier;
        } else if ((changed & 0x380) == 0) {
            fieldModifier = modifier;
            dirty |= composer.R(modifier) ? 256 : 128;
        } else {
            fieldModifier = modifier;
        }
        if ((dirty & 0x2db) == 146 && composer.t()) {
            composer.B();
        } else {
            if (modifierDefault != 0) {
                fieldModifier = i_2.a_5;
            }
            if (o_2.G()) {
                o_2.S(719813572, dirty, -1,
                        "me.didit.sdk.features.document.components.SearchField (CountrySelectionModal.kt:214)");
            }
            ThemeManager manager = ThemeManager.INSTANCE;
            // The shape comes from the theme's panel radius and is shared with the decoration
            // lambda.
            l0.f_2 shape = l0.g_2.c(manager.getRadiusPanel_D9Ej5fM());
            // Decoration lambda built on every drawing pass with the current shape, text and
            // callback. It receives innerTextField and decides where it goes in the row.
            final class _SearchField$1 extends q_2 implements U7.q_2 {
                final l0.f_2 $shape;
                final String $text;
                final l_2 $onTextChange;

                public _SearchField$1(l0.f_2 fieldShape, String value, l_2 onChange) {
                    super(3);
                    $shape = fieldShape;
                    $text = value;
                    $onTextChange = onChange;
                }

                @Override
                public Object invoke(Object o, Object o1, Object o2) {
                    invoke((p_2) o, (w0.l_2) o1, ((Number) o2).intValue());
                    return u_2.a;
                }

                public final void invoke(p_2 innerTextField, w0.l_2 fieldComposer, int fieldChanged) {
                    // Bits for innerTextField are added only when the caller left that group at
                    // zero: k true adds 4, false adds 2.
                    if ((fieldChanged & 0xe) == 0) {
                        fieldChanged |= fieldComposer.k(innerTextField) ? 4 : 2;
                    }
                    if ((fieldChanged & 0x5b) == 18 && fieldComposer.t()) {
                        fieldComposer.B();
                    } else {
                        if (o_2.G()) {
                            o_2.S(-546561798, fieldChanged, -1,
                                    "me.didit.sdk.features.document.components.SearchField.<anonymous> (CountrySelectionModal.kt:226)");
                        }
                        i_2.a_2 emptyModifier = i_2.a_5;
                        // The same $shape is passed to each step of framed, together with
                        // w0_2.b.d(), h_2.l(2) and ThemeManager's surface2 colour.
                        i_2 framed = b0.f_2.f(androidx.compose.foundation.c_2.c(L0.h_2.a(f_2.h(emptyModifier, 0.0F, 1,
                                null), $shape), w0_2.b.d(), $shape), h_2.l(2),
                                ThemeManager.INSTANCE.getSurface2_0d7_KjU(), $shape);
                        float padding = 4;
                        // Both values passed to e_2.j, and the row spacing, use the same 4.
                        i_2 rowModifier = androidx.compose.foundation.layout.e_2.j(framed, h_2.l(padding),
                                h_2.l(padding));
                        c_2.a_2 alignment = c_2.a;
                        c_2.c_3 verticalAlignment = alignment.i();
                        f0.b_2.e_2 horizontalArrangement = f0.b_2.a.n(h_2.l(padding));
                        CharSequence currentText = $text;
                        l_2 onChange = $onTextChange;
                        fieldComposer.e(693286680);
                        D_2 rowPolicy = U_2.a(horizontalArrangement, verticalAlignment, fieldComposer, 54);
                        fieldComposer.e(-1323940314);
                        int rowHash = w0.i_2.a(fieldComposer, 0);
                        w_2 rowLocals = fieldComposer.F();
                        g_2.a_2 node = g_2.O;
                        a_2 rowFactory = node.a();
                        U7.q_2 rowContent = v_2.a(rowModifier);
                        if (!(fieldComposer.v() instanceof w0.e_2)) {
                            w0.i_2.c();
                        }
                        fieldComposer.s();
                        if (fieldComposer.l()) {
                            fieldComposer.n(rowFactory);
                        } else {
                            fieldComposer.H();
                        }
                        w0.l_2 rowUpdater = v1_2.a(fieldComposer);
                        v1_2.b(rowUpdater, rowPolicy, node.c());
                        v1_2.b(rowUpdater, rowLocals, node.e());
                        p_2 rowSetHash = node.b();
                        if (rowUpdater.l() || !V7.p_2.a(rowUpdater.f(), rowHash)) {
                            rowUpdater.I(rowHash);
                            rowUpdater.Q(rowHash, rowSetHash);
                        }
                        rowContent.invoke(R0_2.a(R0_2.b(fieldComposer)), fieldComposer, 0);
                        fieldComposer.e(2058660585);
                        W_2 rowScope = W_2.a;
                        // A 36-unit box holds a 20-unit search icon in DiditColors' gray400 with
                        // no description.
                        i_2 iconBoxModifier = f_2.r(emptyModifier, h_2.l(36));
                        c_2 iconAlignment = alignment.e();
                        fieldComposer.e(733328855);
                        D_2 iconPolicy = e_2.g(iconAlignment, false, fieldComposer, 6);
                        fieldComposer.e(-1323940314);
                        int iconHash = w0.i_2.a(fieldComposer, 0);
                        w_2 iconLocals = fieldComposer.F();
                        a_2 iconFactory = node.a();
                        U7.q_2 iconContent = v_2.a(iconBoxModifier);
                        if (!(fieldComposer.v() instanceof w0.e_2)) {
                            w0.i_2.c();
                        }
                        fieldComposer.s();
                        if (fieldComposer.l()) {
                            fieldComposer.n(iconFactory);
                        } else {
                            fieldComposer.H();
                        }
                        w0.l_2 iconUpdater = v1_2.a(fieldComposer);
                        v1_2.b(iconUpdater, iconPolicy, node.c());
                        v1_2.b(iconUpdater, iconLocals, node.e());
                        p_2 iconSetHash = node.b();
                        if (iconUpdater.l() || !V7.p_2.a(iconUpdater.f(), iconHash)) {
                            iconUpdater.I(iconHash);
                            iconUpdater.Q(iconHash, iconSetHash);
                        }
                        iconContent.invoke(R0_2.a(R0_2.b(fieldComposer)), fieldComposer, 0);
                        fieldComposer.e(2058660585);
                        b_2 iconBoxScope = b_2.a;
                        S0.d_2 searchIcon = j_2.a(p0.b_2.a.a());
                        DiditColors colors = DiditColors.INSTANCE;
                        long gray400 = colors.getGray400_0d7_KjU();
                        O0_2.b(searchIcon, null, f_2.r(emptyModifier, h_2.l(20)), gray400, fieldComposer, 3504, 0);
                        fieldComposer.N();
                        fieldComposer.O();
                        fieldComposer.N();
                        fieldComposer.N();
                        // The text box gets V_2.b on rowScope with 1.0F. The placeholder and the
                        // inner field are both emitted inside it.
                        i_2 textBoxModifier = V_2.b(rowScope, emptyModifier, 1.0F, false, 2, null);
                        fieldComposer.e(733328855);
                        D_2 textPolicy = e_2.g(alignment.o(), false, fieldComposer, 0);
                        fieldComposer.e(-1323940314);
                        int textHash = w0.i_2.a(fieldComposer, 0);
                        w_2 textLocals = fieldComposer.F();
                        a_2 textFactory = node.a();
                        U7.q_2 textContent = v_2.a(textBoxModifier);
                        if (!(fieldComposer.v() instanceof w0.e_2)) {
                            w0.i_2.c();
                        }
                        fieldComposer.s();
                        if (fieldComposer.l()) {
                            fieldComposer.n(textFactory);
                        } else {
                            fieldComposer.H();
                        }
                        w0.l_2 textUpdater = v1_2.a(fieldComposer);
                        v1_2.b(textUpdater, textPolicy, node.c());
                        v1_2.b(textUpdater, textLocals, node.e());
                        p_2 textSetHash = node.b();
                        if (textUpdater.l() || !V7.p_2.a(textUpdater.f(), textHash)) {
                            textUpdater.I(textHash);
                            textUpdater.Q(textHash, textSetHash);
                        }
                        textContent.invoke(R0_2.a(R0_2.b(fieldComposer)), fieldComposer, 0);
                        fieldComposer.e(2058660585);
                        fieldComposer.e(-1012249291);
                        // The placeholder is emitted before innerTextField in the same box and
                        // only while currentText is empty. Its colour matches the icon's gray400.
                        if (currentText.length() == 0) {
                            String placeholder = i1.f_2.a(R_2.string.country_search_placeholder, fieldComposer, 0);
                            F_2 body = DiditTypography.INSTANCE.getBody();
                            I1_2.b(placeholder, null, colors.getGray400_0d7_KjU(), 0L, null, null, null, 0L, null,
                                    null, 0L, 0, false, 0, 0, null, body, fieldComposer, 384, 0, 65530);
                        }
                        fieldComposer.N();
                        // fieldChanged & 0xe passes on only the bits set for innerTextField above.
                        innerTextField.invoke(fieldComposer, fieldChanged & 0xe);
                        fieldComposer.N();
                        fieldComposer.O();
                        fieldComposer.N();
                        fieldComposer.N();
                        fieldComposer.e(-1431058199);
                        // The clear button exists only while the text is non-empty. Its action is
                        // rebuilt when onChange is reported changed, so clearing calls the current
                        // callback with "".
                        if (currentText.length() > 0) {
                            fieldComposer.e(-1403469595);
                            boolean onChangeChanged = fieldComposer.k(onChange);
                            Object onClearState = fieldComposer.f();
                            if (onChangeChanged || onClearState == w0.l_2.a.a()) {
                                onClearState = new CountrySelectionModalKt$SearchField$1$1$3$1(onChange);
                                fieldComposer.I(onClearState);
                            }
                            a_2 onClear = (a_2) onClearState;
                            fieldComposer.N();
                            // The button is sized 24 and uses ComposableSingletons' first lambda
                            // as its content.
                            N0_2.a(onClear, f_2.r(emptyModifier, h_2.l(24)), false, null, null,
                                    ComposableSingletons$CountrySelectionModalKt.INSTANCE.getLambda_1$sdk_core_release(),
                                    fieldComposer, 196656, 28);
                        }
                        fieldComposer.N();
                        fieldComposer.N();
                        fieldComposer.O();
                        fieldComposer.N();
                        fieldComposer.N();
                        if (o_2.G()) {
                            o_2.R();
                        }
                    }
                }
            }
            m0.c_2.a(text, onTextChange, fieldModifier, false, false,
                    new F_2(manager.getPillText_0d7_KjU(), 0L, null, null, null, null, null, 0L, null, null, null, 0L,
                    null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777214, null)
                    .I(DiditTypography.INSTANCE.getBody()), null, null, true, 0, 0, null, null, null,
                    new d2_2(manager.getPanel_0d7_KjU(), null),
                    E0.c_2.b(composer, -546561798, true, new _SearchField$1(shape, text, onTextChange)), composer,
                    0x6000000 | dirty & 0xe | dirty & 0x70 | dirty & 0x380, 196608, 16088);
            if (o_2.G()) {
                o_2.R();
            }
        }
        // The registered lambda calls SearchField again with text, onTextChange, fieldModifier,
        // changed and defaults.
        P0_2 scope = composer.x();
        if (scope != null) {
            final class _SearchField$2 extends q_2 implements p_2 {
                final String $text;
                final l_2 $onTextChange;
                final i_2 $modifier;
                final int $$changed;
                final int $$default;

                public _SearchField$2(String value, l_2 onChange, i_2 resolvedModifier, int changedFlags,
                        int defaultFlags) {
                    super(2);
                    $text = value;
                    $onTextChange = onChange;
                    $modifier = resolvedModifier;
                    $$changed = changedFlags;
                    $$default = defaultFlags;
                }

                @Override
                public Object invoke(Object o, Object o1) {
                    invoke((w0.l_2) o, ((Number) o1).intValue());
                    return u_2.a;
                }

                public final void invoke(w0.l_2 restartComposer, int force) {
                    CountrySelectionModalKt.SearchField($text, $onTextChange, $modifier, restartComposer,
                            F0_2.a($$changed | 1), $$default);
                }
            }
            scope.a(new _SearchField$2(text, onTextChange, fieldModifier, changed, defaults));
        }
    }

    // Draws the content and, when visible, a gradient over its bottom fadeHeight that fades it out
    private static final i_2 bottomFadingEdge(i_2 modifier, float fadeHeight, boolean isVisible) {
        // Captures isVisible and fadeHeight when the modifier is built. CountryList builds a new
        // one on each pass with the current isAtBottom, so the fade follows the scroll.
        final class _bottomFadingEdge$1 extends q_2 implements l_2 {
            final boolean $isVisible;
            final float $fadeHeight;

            @Override
            public Object invoke(Object o) {
                invoke((Q0.c_2) o);
                return u_2.a;
            }

            public final void invoke(Q0.c_2 $this$drawWithContent) {
                // Content drawing through u1() comes first, so the gradient is drawn after it.
                $this$drawWithContent.u1();
                if ($isVisible) {
                    m0_2.a_2 brushCompanion = m0_2.b;
                    F7.j_2[] colorStops = new F7.j_2[3];
                    Float startStop = 0.0F;
                    w0_2.a_2 colorCompanion = w0_2.b;
                    colorStops[0] = F7.p_2.a(startStop, w0_2.h(colorCompanion.f()));
                    // The middle stop is 1 - fadeHeight / N0.l_2.g(d()). With fadeHeight 40 and
                    // 400 from that call it is 0.9, so colour f() holds from 0 to 0.9 and changes
                    // to d() at 1.0.
                    colorStops[1] = F7.p_2.a(1.0F - $fadeHeight / N0.l_2.g($this$drawWithContent.d()),
                            w0_2.h(colorCompanion.f()));
                    colorStops[2] = F7.p_2.a(1.0F, w0_2.h(colorCompanion.d()));
                    Q0.f_2.m0($this$drawWithContent, m0_2.a_2.h(brushCompanion, colorStops, 0.0F, 0.0F, 0, 14, null),
                            0L, 0L, 0.0F, null, null, d0_2.a.i(), 62, null);
                }
            }

            public _bottomFadingEdge$1(boolean visible, float height) {
                super(1);
                $isVisible = visible;
                $fadeHeight = height;
            }
        }
        // The draw lambda is attached after the androidx.compose.ui.graphics.b_2.c step, which
        // carries androidx.compose.ui.graphics.a_2.a.c(), so the gradient is drawn within that
        // step's output.
        return androidx.compose.ui.draw.a_2.d(androidx.compose.ui.graphics.b_2.c(modifier, 0.0F, 0.0F, 0.0F, 0.0F,
                0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0L, null, false, null, 0L, 0L,
                androidx.compose.ui.graphics.a_2.a.c(), 65535, null), new _bottomFadingEdge$1(isVisible, fadeHeight));
    }
}
