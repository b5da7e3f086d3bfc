/*
 * Renders one selectable company search result as a card, with small badge helpers. CompanyCard
 * first sets the registration number, status and type to null when they are absent or blank, and
 * resolves an optional Country from a two- or three-letter code. It passes those values to
 * CardContent, which lays out the name, an optional flag/country/registration line, optional
 * status and type badges, and a ThemedRadioIndicator driven by isSelected. StatusBadge picks a
 * colour triple by looking the status up in ACTIVE_STATUSES and INACTIVE_STATUSES; TypeBadge uses
 * a fixed triple. Both pass to BadgePill. Every function builds a dirty mask from its changed
 * argument, runs its body unless that mask reads unchanged and t() is true, and registers a
 * restart block that calls itself again with changed | 1.
 */
package me.didit.sdk.features.kyb.components;

import F7.u_2;

import G7.M_2;

import I0.i_2;

import O0.w0_2;
import O0.y0_2;

import U7.a_2;

import V7.p_2;
import V7.q_2;

import androidx.compose.foundation.c_2;
import androidx.compose.foundation.d_2;
import androidx.compose.foundation.layout.e_2;

import b1.D_2;
import b1.v_2;

import e8.t_2;

import f0.U_2;
import f0.V_2;
import f0.W_2;
import f0.b_2;
import f0.k_2;
import f0.m_2;
import f0.s_2;

import java.util.Locale;
import java.util.Set;

import l0.f_2;
import l0.g_2;

import me.didit.sdk.R_2;
import me.didit.sdk.models.Country;
import me.didit.sdk.models.kyb.KybCompanySearchResult;
import me.didit.sdk.ui.components.ThemedRadioIndicatorKt;
import me.didit.sdk.ui.theme.DiditDimensions;
import me.didit.sdk.ui.theme.ThemeManager;

import q1.A_2;

import u0.I1_2;
import u0.g0_2;
import u0.h0_2;
import u0.i0_2;
import u0.j0_2;

import w0.F0_2;
import w0.P0_2;
import w0.R0_2;
import w0.l_2;
import w0.o_2;
import w0.v1_2;

import x1.h_2;
import x1.w_2;

/* compiled from: CompanyCard.kt */
public final class CompanyCardKt {
    /**
     * Matched against the status after Locale.ROOT lower-casing and Q0 in StatusBadge, so entries
     * must stay lower-case. For example "Active" and "ACTIVE" both reach "active" and get the
     * active colours.
     */
    private static final Set<String> ACTIVE_STATUSES = M_2.g("active", "live", "registered", "open");
    /**
     * Consulted only after ACTIVE_STATUSES misses, so a value placed in both sets would get the
     * active colours. "struck-off" must match with its hyphen; "struck off" falls through to the
     * neutral Surface1-based colours.
     */
    private static final Set<String> INACTIVE_STATUSES = M_2.g("inactive", "dissolved", "liquidation", "closed", "dormant", "struck-off");

    /**
     * Draws text upper-cased inside a bordered pill, with font size and line height 9 and letter
     * spacing 0.5. The caller supplies the fill, border and text colours as packed longs.
     * StatusBadge and TypeBadge call it directly, and its own restart block reaches it through
     * _access$BadgePill_EtIuwbw.
     */
    private static final void BadgePill_EtIuwbw(final String text, final long bgColor, final long borderColor, final long textColor, l_2 composer, final int changed) {
        int dirty;
        l_2 restartComposer = composer.q(-1629978158);
        // Each parameter owns a three-bit slot of changed: text 14, bgColor 112, borderColor 896
        // and textColor 7168. A zero slot carries no information from the caller, so the value is
        // checked with R or i and the slot gets its 4-bit when that returns true, or its 2-bit
        // otherwise.
        if ((changed & 14) == 0) {
            dirty = changed | (restartComposer.R(text) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 112) == 0) {
            dirty |= restartComposer.i(bgColor) ? 32 : 16;
        }
        if ((changed & 896) == 0) {
            dirty |= restartComposer.i(borderColor) ? 256 : 128;
        }
        if ((changed & 7168) == 0) {
            dirty |= restartComposer.i(textColor) ? 2048 : 1024;
        }
        // Mask 5851 keeps bit 0 plus the low and high bit of each slot. 1170 is 2+16+128+1024,
        // every slot holding only its low bit with bit 0 clear. For example, changed 0 with all
        // four checks false yields dirty 1170, so only t() then decides whether the body is
        // skipped.
        if ((dirty & 5851) != 1170 || !restartComposer.t()) {
            if (o_2.G()) {
                o_2.S(-1629978158, dirty, -1, "me.didit.sdk.features.kyb.components.BadgePill (CompanyCard.kt:194)");
            }
            // The same pillShape goes to both the background and the border calls, so fill and
            // outline share one outline.
            f_2 pillShape = g_2.a(50);
            // Locale.ROOT makes the upper-casing independent of the device locale, for example
            // under Turkish rules that would otherwise change how "i" upper-cases.
            String upperText = text.toUpperCase(Locale.ROOT);
            p_2.e(upperText, "toUpperCase(...)");
            long fontSize = w_2.f(9);
            A_2 fontWeight = A_2.b.b();
            long letterSpacing = w_2.d(0.5d);
            long lineHeight = w_2.f(9);
            // Background, border and padding around the upper-cased label
            I1_2.b(upperText, e_2.j(b0.f_2.f(c_2.c(i_2.a_5, bgColor, pillShape), h_2.l(1), borderColor, pillShape), h_2.l(8), h_2.l(6)), textColor, fontSize, null, fontWeight, null, letterSpacing, null, null, lineHeight, 0, false, 1, 0, null, null, restartComposer, ((dirty >> 3) & 896) | 12782592, 3078, 121680);
            if (o_2.G()) {
                o_2.R();
            }
        } else {
            // Reached only when every slot reads unchanged and t() is true; the label call above
            // does not run on this path.
            restartComposer.B();
        }
        // x() can return null, and a restart block is attached only when it returns a value.
        P0_2 scope = restartComposer.x();
        if (scope != null) {
            scope.a(new U7.p_2() { // from class: me.didit.sdk.features.kyb.components.CompanyCardKt$BadgePill$1
                @Override // U7.p_2
                public /* bridge */ /* synthetic */ Object invoke(Object obj, Object obj2) {
                    invoke((l_2) obj, ((Number) obj2).intValue());
                    return u_2.a;
                }

                public final void invoke(l_2 innerComposer, int innerChanged) {
                    // Replays with the original changed rather than dirty or innerChanged, with
                    // bit 0 forced on, so every slot is worked out afresh on the next pass.
                    CompanyCardKt._access$BadgePill_EtIuwbw(text, bgColor, borderColor, textColor, innerComposer, F0_2.a(changed | 1));
                }
            });
        }
    }

    /**
     * Shows one search result as a full-width card; p_2.f checks company and onClick first.
     * defaultMask bits 1, 2, 4, 8 and 16 mark company, isSelected, onClick, searchCountryCode and
     * modifier as defaulted. Only the last two receive values here: null and i_2.a_5. Selection is
     * not changed here; the card only reports taps through onClick and draws isSelected.
     */
    public static final void CompanyCard(KybCompanySearchResult company, boolean isSelected, a_2 onClick, String searchCountryCode, i_2 modifier, l_2 composer, int changed, int defaultMask) {
        int dirty;
        Country country;
        p_2.f(company, "company");
        p_2.f(onClick, "onClick");
        l_2 restartComposer = composer.q(645865255);
        // A set defaultMask bit fills that parameter's slot with its 6 pattern (6, 48, 384, 3072,
        // 24576), so no check is made. Otherwise a zero slot gets 4 or 2 from R, c or k, as in
        // BadgePill.
        if ((defaultMask & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 14) == 0) {
            dirty = changed | (restartComposer.R(company) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((defaultMask & 2) != 0) {
            dirty |= 48;
        } else if ((changed & 112) == 0) {
            dirty |= restartComposer.c(isSelected) ? 32 : 16;
        }
        if ((defaultMask & 4) != 0) {
            dirty |= 384;
        } else if ((changed & 896) == 0) {
            dirty |= restartComposer.k(onClick) ? 256 : 128;
        }
        if ((defaultMask & 8) != 0) {
            dirty |= 3072;
        } else if ((changed & 7168) == 0) {
            dirty |= restartComposer.R(searchCountryCode) ? 2048 : 1024;
        }
        if ((defaultMask & 16) != 0) {
            dirty |= 24576;
        } else if ((57344 & changed) == 0) {
            dirty |= restartComposer.R(modifier) ? 16384 : 8192;
        }
        String countryCode = searchCountryCode;
        i_2 cardModifier = modifier;
        // 46811 and 9362 apply the BadgePill scheme to five slots: 9362 is 2+16+128+1024+8192. A
        // defaulted slot holding 6 masks to the same low bit as an unchanged one, so defaulting
        // alone never forces the body to run.
        if ((46811 & dirty) != 9362 || !restartComposer.t()) {
            // Defaults are substituted only on the path that runs the body. On the skip path,
            // countryCode and cardModifier keep the passed values, and the restart block below
            // captures whichever values these locals hold.
            if ((defaultMask & 8) != 0) {
                countryCode = null;
            }
            if ((defaultMask & 16) != 0) {
                cardModifier = i_2.a_5;
            }
            if (o_2.G()) {
                o_2.S(645865255, dirty, -1, "me.didit.sdk.features.kyb.components.CompanyCard (CompanyCard.kt:43)");
            }
            String registrationNumber = company.getRegistrationNumber();
            String trimmedRegistrationNumber;
            // A null source, or one for which t_2.u is true after Q0, becomes null. CardContent
            // shows the registration line only for a non-null value, so a blank number hides the
            // whole line instead of printing an empty label.
            if (registrationNumber == null || (trimmedRegistrationNumber = e8.u_2.Q0(registrationNumber).toString()) == null || t_2.u(trimmedRegistrationNumber)) {
                trimmedRegistrationNumber = null;
            }
            String status = company.getStatus();
            String trimmedStatus;
            // Status and type follow the registration rule. If both end up null, the badge row is
            // left out entirely; if only one is non-null, only its badge is drawn.
            if (status == null || (trimmedStatus = e8.u_2.Q0(status).toString()) == null || t_2.u(trimmedStatus)) {
                trimmedStatus = null;
            }
            String type = company.getType();
            String trimmedType;
            if (type == null || (trimmedType = e8.u_2.Q0(type).toString()) == null || t_2.u(trimmedType)) {
                trimmedType = null;
            }
            // Two-letter codes are alpha-2, three-letter codes go through the generic lookup
            if (countryCode != null) {
                // For example "GB" goes to fromAlpha2, "GBR" goes to Country.Companion.from, and
                // "", "G" or "GBRX" give null. Whatever the lookup returns decides whether a flag
                // and country name appear before the registration text.
                if (countryCode.length() == 2) {
                    country = Country.Companion.fromAlpha2(countryCode);
                } else {
                    country = countryCode.length() == 3 ? Country.Companion.from(countryCode) : null;
                }
            } else {
                country = null;
            }
            i_2 fillWidthModifier = androidx.compose.foundation.layout.f_2.h(cardModifier, 0.0f, 1, null);
            restartComposer.e(822370354);
            // True only when the onClick slot is exactly 256, the 4-bit left by k(onClick). A
            // defaulted 384 or an unchanged 128 does not count.
            boolean onClickChanged = (dirty & 896) == 256;
            Object clickHandler = restartComposer.f();
            // A new ClickHandler is built only on that change, or when f() returns l_2.a.a().
            // Otherwise the object f() returned is passed on to d_2.e as it is.
            if (onClickChanged || clickHandler == l_2.a.a()) {
                // Adapts onClick to the handler type passed to d_2.e; each invoke forwards to
                // onClick.invoke() and returns u_2.a.
                final class ClickHandler extends q_2 implements a_2 {
                    final a_2 onClick;

                    public ClickHandler(a_2 onClickAction) {
                        super(0);
                        onClick = onClickAction;
                    }

                    @Override // U7.a_2
                    public Object invoke() {
                        invoke_2();
                        return u_2.a;
                    }

                    public final void invoke_2() {
                        onClick.invoke();
                    }
                }
                clickHandler = new ClickHandler(onClick);
                restartComposer.I(clickHandler);
            }
            restartComposer.N();
            // Receives the handler chosen above, new or reused, layered on fillWidthModifier.
            i_2 clickableModifier = d_2.e(fillWidthModifier, false, null, null, (a_2) clickHandler, 7, null);
            ThemeManager themeManager = ThemeManager.INSTANCE;
            // Corner size is the theme button radius times 1.125; for example a radius of 8 gives
            // 9.
            f_2 cardShape = g_2.c(h_2.l(themeManager.getRadiusButton_D9Ej5fM() * 1.125f));
            h0_2 cardDefaults = h0_2.a;
            // Surface2 from ThemeManager is the only colour given here; the remaining colour slots
            // are passed as 0L.
            g0_2 cardColors = cardDefaults.b(themeManager.getSurface2_0d7_KjU(), 0L, 0L, 0L, restartComposer, h0_2.b << 12, 14);
            i0_2 cardElevation = cardDefaults.c(h_2.l(0), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, restartComposer, 6 | (h0_2.b << 18), 62);
            // Builds the card body from values captured at construction: the already-nulled
            // registration number, status and type, plus the resolved country. A new instance is
            // created on each pass that runs CompanyCard's body.
            final class CardContent extends q_2 implements U7.q_2 {
                final boolean isSelected;
                final KybCompanySearchResult company;
                final String registrationNumber;
                final String status;
                final String type;
                final Country country;

                public CardContent(boolean selected, KybCompanySearchResult searchResult, String registration, String companyStatus, String companyType, Country companyCountry) {
                    super(3);
                    isSelected = selected;
                    company = searchResult;
                    registrationNumber = registration;
                    status = companyStatus;
                    type = companyType;
                    country = companyCountry;
                }

                @Override // U7.q_2
                public Object invoke(Object obj, Object obj2, Object obj3) {
                    invoke((f0.l_2) obj, (l_2) obj2, ((Number) obj3).intValue());
                    return u_2.a;
                }

                public final void invoke(f0.l_2 cardScope, l_2 contentComposer, int contentChanged) {
                    p_2.f(cardScope, "$this$Card");
                    // Mask 81 is bits 0, 4 and 6. The body returns early only when that masked
                    // value is exactly 16 and t() is true.
                    if ((contentChanged & 81) == 16 && contentComposer.t()) {
                        contentComposer.B();
                        return;
                    }
                    if (o_2.G()) {
                        o_2.S(779298293, contentChanged, -1, "me.didit.sdk.features.kyb.components.CompanyCard.<anonymous> (CompanyCard.kt:71)");
                    }
                    i_2.a_2 modifierCompanion = i_2.a_5;
                    DiditDimensions dimensions = DiditDimensions.INSTANCE;
                    // The row fills the width. e_2.m receives SpacingMD and SpacingLG in two
                    // separate slots, and e_2.k then adds SpacingMD in another slot.
                    i_2 rowModifier = e_2.k(e_2.m(androidx.compose.foundation.layout.f_2.h(modifierCompanion, 0.0f, 1, null), dimensions.getSpacingMD_D9Ej5fM(), 0.0f, dimensions.getSpacingLG_D9Ej5fM(), 0.0f, 10, null), 0.0f, dimensions.getSpacingMD_D9Ej5fM(), 1, null);
                    I0.c_2.a_2 alignments = I0.c_2.a;
                    I0.c_2.c_3 rowAlignment = alignments.i();
                    b_2 arrangements = b_2.a;
                    // SpacingMD separates the text column from the radio indicator at the end of
                    // the row.
                    b_2.e_2 rowSpacing = arrangements.n(dimensions.getSpacingMD_D9Ej5fM());
                    contentComposer.e(693286680);
                    D_2 rowPolicy = U_2.a(rowSpacing, rowAlignment, contentComposer, 54);
                    contentComposer.e(-1323940314);
                    int rowHash = w0.i_2.a(contentComposer, 0);
                    w0.w_2 rowLocals = contentComposer.F();
                    d1.g_2.a_2 nodeFactory = d1.g_2.O;
                    a_2 rowConstructor = nodeFactory.a();
                    U7.q_2 rowContent = v_2.a(rowModifier);
                    // Each of the four layout blocks here (row, column, registration flow, badge
                    // flow) repeats this set-up in the same order: policy, hash, F() locals,
                    // instance check, s(), then n(constructor) when l() is true or H() when it is
                    // not.
                    if (!(contentComposer.v() instanceof w0.e_2)) {
                        w0.i_2.c();
                    }
                    contentComposer.s();
                    if (contentComposer.l()) {
                        contentComposer.n(rowConstructor);
                    } else {
                        contentComposer.H();
                    }
                    l_2 rowUpdater = v1_2.a(contentComposer);
                    v1_2.b(rowUpdater, rowPolicy, nodeFactory.c());
                    v1_2.b(rowUpdater, rowLocals, nodeFactory.e());
                    U7.p_2 rowSetHash = nodeFactory.b();
                    if (rowUpdater.l() || !p_2.a(rowUpdater.f(), rowHash)) {
                        rowUpdater.I(rowHash);
                        rowUpdater.Q(rowHash, rowSetHash);
                    }
                    rowContent.invoke(R0_2.a(R0_2.b(contentComposer)), contentComposer, 0);
                    contentComposer.e(2058660585);
                    i_2 columnModifier = V_2.b(W_2.a, modifierCompanion, 1.0f, false, 2, null);
                    // The same 4 is used for the column gaps, the flag/country row gap and both
                    // badge gaps, so changing it changes all of them together.
                    float smallSpacing = 4;
                    b_2.e_2 columnSpacing = arrangements.n(h_2.l(smallSpacing));
                    contentComposer.e(-483455358);
                    D_2 columnPolicy = k_2.a(columnSpacing, alignments.k(), contentComposer, 6);
                    contentComposer.e(-1323940314);
                    int columnHash = w0.i_2.a(contentComposer, 0);
                    w0.w_2 columnLocals = contentComposer.F();
                    a_2 columnConstructor = nodeFactory.a();
                    U7.q_2 columnContent = v_2.a(columnModifier);
                    if (!(contentComposer.v() instanceof w0.e_2)) {
                        w0.i_2.c();
                    }
                    contentComposer.s();
                    if (contentComposer.l()) {
                        contentComposer.n(columnConstructor);
                    } else {
                        contentComposer.H();
                    }
                    l_2 columnUpdater = v1_2.a(contentComposer);
                    v1_2.b(columnUpdater, columnPolicy, nodeFactory.c());
                    v1_2.b(columnUpdater, columnLocals, nodeFactory.e());
                    U7.p_2 columnSetHash = nodeFactory.b();
                    if (columnUpdater.l() || !p_2.a(columnUpdater.f(), columnHash)) {
                        columnUpdater.I(columnHash);
                        columnUpdater.Q(columnHash, columnSetHash);
                    }
                    columnContent.invoke(R0_2.a(R0_2.b(contentComposer)), contentComposer, 0);
                    contentComposer.e(2058660585);
                    m_2 columnScope = m_2.a;
                    String name = company.getName();
                    long nameSize = w_2.f(14);
                    A_2 nameWeight = A_2.b.b();
                    ThemeManager themeManager = ThemeManager.INSTANCE;
                    long pillText_0d7_KjU = themeManager.getPillText_0d7_KjU();
                    w1.t_2.a_2 overflows = w1.t_2.a;
                    // The company name is drawn as given, without trimming or a null check, at
                    // size 14 with letter spacing -0.3.
                    I1_2.b(name, null, pillText_0d7_KjU, nameSize, null, nameWeight, null, w_2.d(-0.3d), null, null, 0L, overflows.b(), false, 1, 0, null, null, contentComposer, 12782592, 3120, 120658);
                    // This e/N pair, and the others wrapped around each if below, runs whether or
                    // not the branch is taken, so the calls stay balanced for null and non-null
                    // values alike.
                    contentComposer.e(474439668);
                    if (registrationNumber != null) {
                        b_2.e_2 flowHorizontalSpacing = arrangements.n(h_2.l(6));
                        b_2.e_2 flowVerticalSpacing = arrangements.n(h_2.l(2));
                        contentComposer.e(1098475987);
                        // The registration items are placed with the 6 and 2 gaps and
                        // Integer.MAX_VALUE as the third argument of s_2.m.
                        D_2 flowPolicy = s_2.m(flowHorizontalSpacing, flowVerticalSpacing, Integer.MAX_VALUE, contentComposer, 54);
                        contentComposer.e(-1323940314);
                        int flowHash = w0.i_2.a(contentComposer, 0);
                        w0.w_2 flowLocals = contentComposer.F();
                        a_2 flowConstructor = nodeFactory.a();
                        U7.q_2 flowContent = v_2.a(modifierCompanion);
                        if (!(contentComposer.v() instanceof w0.e_2)) {
                            w0.i_2.c();
                        }
                        contentComposer.s();
                        if (contentComposer.l()) {
                            contentComposer.n(flowConstructor);
                        } else {
                            contentComposer.H();
                        }
                        l_2 flowUpdater = v1_2.a(contentComposer);
                        v1_2.b(flowUpdater, flowPolicy, nodeFactory.c());
                        v1_2.b(flowUpdater, flowLocals, nodeFactory.e());
                        U7.p_2 flowSetHash = nodeFactory.b();
                        if (flowUpdater.l() || !p_2.a(flowUpdater.f(), flowHash)) {
                            flowUpdater.I(flowHash);
                            flowUpdater.Q(flowHash, flowSetHash);
                        }
                        flowContent.invoke(R0_2.a(R0_2.b(contentComposer)), contentComposer, 0);
                        contentComposer.e(2058660585);
                        f0.v_2 flowScope = f0.v_2.b;
                        contentComposer.e(6578586);
                        // With a null country only the registration text appears. Otherwise the
                        // flag emoji, the country name and a "·" separator come before it, all
                        // inside the same flow.
                        if (country != null) {
                            I0.c_2.c_3 countryAlignment = alignments.i();
                            b_2.e_2 countrySpacing = arrangements.n(h_2.l(smallSpacing));
                            contentComposer.e(693286680);
                            D_2 countryPolicy = U_2.a(countrySpacing, countryAlignment, contentComposer, 54);
                            contentComposer.e(-1323940314);
                            int countryHash = w0.i_2.a(contentComposer, 0);
                            w0.w_2 countryLocals = contentComposer.F();
                            a_2 countryConstructor = nodeFactory.a();
                            U7.q_2 countryContent = v_2.a(modifierCompanion);
                            if (!(contentComposer.v() instanceof w0.e_2)) {
                                w0.i_2.c();
                            }
                            contentComposer.s();
                            if (contentComposer.l()) {
                                contentComposer.n(countryConstructor);
                            } else {
                                contentComposer.H();
                            }
                            l_2 countryUpdater = v1_2.a(contentComposer);
                            v1_2.b(countryUpdater, countryPolicy, nodeFactory.c());
                            v1_2.b(countryUpdater, countryLocals, nodeFactory.e());
                            U7.p_2 countrySetHash = nodeFactory.b();
                            if (countryUpdater.l() || !p_2.a(countryUpdater.f(), countryHash)) {
                                countryUpdater.I(countryHash);
                                countryUpdater.Q(countryHash, countrySetHash);
                            }
                            countryContent.invoke(R0_2.a(R0_2.b(contentComposer)), contentComposer, 0);
                            contentComposer.e(2058660585);
                            I1_2.b(country.getFlagEmoji(), null, 0L, w_2.f(12), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, contentComposer, 3072, 0, 131062);
                            String countryName = country.getName();
                            long countryNameSize = w_2.f(11);
                            // The country name uses Surface1 at size 11 with overflows.b(), the
                            // same style as the registration text.
                            I1_2.b(countryName, null, themeManager.getSurface1_0d7_KjU(), countryNameSize, null, null, null, 0L, null, null, 0L, overflows.b(), false, 1, 0, null, null, contentComposer, 3072, 3120, 120818);
                            contentComposer.N();
                            contentComposer.O();
                            contentComposer.N();
                            contentComposer.N();
                            long separatorSize = w_2.f(11);
                            // The separator is Surface1 passed through w0_2.p with 0.6f, at the
                            // same size 11 as its neighbours.
                            long separatorColor = w0_2.p(themeManager.getSurface1_0d7_KjU(), 0.6f, 0.0f, 0.0f, 0.0f, 14, null);
                            I1_2.b("·", null, separatorColor, separatorSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, contentComposer, 3078, 0, 131058);
                        }
                        contentComposer.N();
                        // Joins the localized kyb_results_reg_number label, ": " and the captured
                        // registration number. For example a label "Reg. No" and "12345678" give
                        // "Reg. No: 12345678".
                        String registrationText = i1.f_2.a(R_2.string.kyb_results_reg_number, contentComposer, 0) + ": " + registrationNumber;
                        long registrationSize = w_2.f(11);
                        I1_2.b(registrationText, null, themeManager.getSurface1_0d7_KjU(), registrationSize, null, null, null, 0L, null, null, 0L, overflows.b(), false, 1, 0, null, null, contentComposer, 3072, 3120, 120818);
                        // Closes the registration flow with the N, O, N, N sequence that ends
                        // every block opened in this lambda. Keep it paired with the opening calls
                        // when adding or removing content.
                        contentComposer.N();
                        contentComposer.O();
                        contentComposer.N();
                        contentComposer.N();
                    }
                    contentComposer.N();
                    contentComposer.e(2048867546);
                    // The badge flow is created only when at least one of the two values survived
                    // the nulling in CompanyCard.
                    if (status != null || type != null) {
                        b_2.e_2 badgeHorizontalSpacing = arrangements.n(h_2.l(smallSpacing));
                        b_2.e_2 badgeVerticalSpacing = arrangements.n(h_2.l(smallSpacing));
                        contentComposer.e(1098475987);
                        D_2 badgePolicy = s_2.m(badgeHorizontalSpacing, badgeVerticalSpacing, Integer.MAX_VALUE, contentComposer, 54);
                        contentComposer.e(-1323940314);
                        int badgeHash = w0.i_2.a(contentComposer, 0);
                        w0.w_2 badgeLocals = contentComposer.F();
                        a_2 badgeConstructor = nodeFactory.a();
                        U7.q_2 badgeContent = v_2.a(modifierCompanion);
                        if (!(contentComposer.v() instanceof w0.e_2)) {
                            w0.i_2.c();
                        }
                        contentComposer.s();
                        if (contentComposer.l()) {
                            contentComposer.n(badgeConstructor);
                        } else {
                            contentComposer.H();
                        }
                        l_2 badgeUpdater = v1_2.a(contentComposer);
                        v1_2.b(badgeUpdater, badgePolicy, nodeFactory.c());
                        v1_2.b(badgeUpdater, badgeLocals, nodeFactory.e());
                        U7.p_2 badgeSetHash = nodeFactory.b();
                        if (badgeUpdater.l() || !p_2.a(badgeUpdater.f(), badgeHash)) {
                            badgeUpdater.I(badgeHash);
                            badgeUpdater.Q(badgeHash, badgeSetHash);
                        }
                        badgeContent.invoke(R0_2.a(R0_2.b(contentComposer)), contentComposer, 0);
                        contentComposer.e(2058660585);
                        f0.v_2 badgeScope = f0.v_2.b;
                        contentComposer.e(6580389);
                        // The status badge is always placed before the type badge, and each is
                        // wrapped in its own e/N pair.
                        if (status != null) {
                            CompanyCardKt.StatusBadge(status, contentComposer, 0);
                        }
                        contentComposer.N();
                        contentComposer.e(474441852);
                        if (type != null) {
                            CompanyCardKt.TypeBadge(type, contentComposer, 0);
                        }
                        contentComposer.N();
                        contentComposer.N();
                        contentComposer.O();
                        contentComposer.N();
                        contentComposer.N();
                    }
                    contentComposer.N();
                    contentComposer.N();
                    contentComposer.O();
                    contentComposer.N();
                    contentComposer.N();
                    // The radio indicator is the last child of the outer row and draws isSelected;
                    // the other arguments are null, 0 and 2.
                    ThemedRadioIndicatorKt.ThemedRadioIndicator(isSelected, null, contentComposer, 0, 2);
                    contentComposer.N();
                    contentComposer.O();
                    contentComposer.N();
                    contentComposer.N();
                    if (o_2.G()) {
                        o_2.R();
                    }
                }
            }
            // Key 779298293 is the same number the body reports to o_2.S, and true is passed along
            // with the new CardContent.
            E0.a_2 cardContent = E0.c_2.b(restartComposer, 779298293, true, new CardContent(isSelected, company, trimmedRegistrationNumber, trimmedStatus, trimmedType, country));
            // The card receives the clickable, width-filling modifier together with the shape,
            // colours and elevation built above.
            j0_2.a(clickableModifier, cardShape, cardColors, cardElevation, null, cardContent, restartComposer, 196608, 16);
            if (o_2.G()) {
                o_2.R();
            }
        } else {
            // Skip path: the card and its content are not rebuilt in this pass.
            restartComposer.B();
        }
        P0_2 scope = restartComposer.x();
        if (scope != null) {
            // Captures all seven inputs so the restart block can call CompanyCard again with the
            // same arguments and defaultMask.
            final class CompanyCardRestart extends q_2 implements U7.p_2 {
                final KybCompanySearchResult company;
                final boolean isSelected;
                final a_2 onClick;
                final String searchCountryCode;
                final i_2 modifier;
                final int changed;
                final int defaultMask;

                public CompanyCardRestart(KybCompanySearchResult searchResult, boolean selected, a_2 onClickAction, String code, i_2 cardModifierValue, int changedFlags, int defaults) {
                    super(2);
                    company = searchResult;
                    isSelected = selected;
                    onClick = onClickAction;
                    searchCountryCode = code;
                    modifier = cardModifierValue;
                    changed = changedFlags;
                    defaultMask = defaults;
                }

                @Override // U7.p_2
                public Object invoke(Object obj, Object obj2) {
                    invoke((l_2) obj, ((Number) obj2).intValue());
                    return u_2.a;
                }

                public final void invoke(l_2 innerComposer, int innerChanged) {
                    CompanyCardKt.CompanyCard(company, isSelected, onClick, searchCountryCode, modifier, innerComposer, F0_2.a(changed | 1), defaultMask);
                }
            }
            // Passes the possibly defaulted countryCode and cardModifier, plus the original
            // defaultMask. Defaulted slots are therefore filled again on replay, so null and
            // i_2.a_5 come back regardless.
            scope.a(new CompanyCardRestart(company, isSelected, onClick, countryCode, cardModifier, changed, defaultMask));
        }
    }

    /**
     * Colours a status badge by category and passes the original status text to BadgePill, which
     * upper-cases it for display.
     */
    private static final void StatusBadge(final String status, l_2 composer, final int changed) {
        int dirty;
        l_2 restartComposer = composer.q(1314030744);
        if ((changed & 14) == 0) {
            dirty = changed | (restartComposer.R(status) ? 4 : 2);
        } else {
            dirty = changed;
        }
        // Mask 11 is bit 0 plus the low and high bit of the status slot. 2 means the status reads
        // unchanged with bit 0 clear.
        if ((dirty & 11) != 2 || !restartComposer.t()) {
            if (o_2.G()) {
                o_2.S(1314030744, dirty, -1, "me.didit.sdk.features.kyb.components.StatusBadge (CompanyCard.kt:152)");
            }
            // Lower-casing with Locale.ROOT and then Q0 produce the lookup key only. For example
            // "Struck-Off" becomes "struck-off", gets the inactive colours, and is still displayed
            // as "STRUCK-OFF".
            String lowerCase = status.toLowerCase(Locale.ROOT);
            p_2.e(lowerCase, "toLowerCase(...)");
            String normalizedStatus = e8.u_2.Q0(lowerCase).toString();
            // Background, border and text colors for active, inactive and other statuses
            F7.o_2 badgeColors = ACTIVE_STATUSES.contains(normalizedStatus) ? new F7.o_2(w0_2.h(y0_2.b(641849727)), w0_2.h(y0_2.b(1078057343)), w0_2.h(y0_2.d(4279929418L))) : INACTIVE_STATUSES.contains(normalizedStatus) ? new F7.o_2(w0_2.h(y0_2.b(652635648)), w0_2.h(y0_2.b(1088843264)), w0_2.h(y0_2.d(4289876762L))) : new F7.o_2(w0_2.h(w0_2.p(ThemeManager.INSTANCE.getSurface1_0d7_KjU(), 0.1f, 0.0f, 0.0f, 0.0f, 14, null)), w0_2.h(w0_2.p(ThemeManager.INSTANCE.getSurface1_0d7_KjU(), 0.2f, 0.0f, 0.0f, 0.0f, 14, null)), w0_2.h(ThemeManager.INSTANCE.getSurface1_0d7_KjU()));
            // The triple is read in order a, b, c as fill, border and text colour. dirty & 14
            // passes the status slot as BadgePill's text slot, since both sit at 14.
            BadgePill_EtIuwbw(status, ((w0_2) badgeColors.a()).z(), ((w0_2) badgeColors.b()).z(), ((w0_2) badgeColors.c()).z(), restartComposer, dirty & 14);
            if (o_2.G()) {
                o_2.R();
            }
        } else {
            restartComposer.B();
        }
        P0_2 scope = restartComposer.x();
        if (scope != null) {
            scope.a(new U7.p_2() { // from class: me.didit.sdk.features.kyb.components.CompanyCardKt$StatusBadge$1
                @Override // U7.p_2
                public /* bridge */ /* synthetic */ Object invoke(Object obj, Object obj2) {
                    invoke((l_2) obj, ((Number) obj2).intValue());
                    return u_2.a;
                }

                public final void invoke(l_2 innerComposer, int innerChanged) {
                    // Replays with the captured status and the original changed with bit 0 set.
                    CompanyCardKt.StatusBadge(status, innerComposer, F0_2.a(changed | 1));
                }
            });
        }
    }

    /**
     * Draws a type badge with the Surface1-based triple at 0.1f, 0.2f and full strength. That is
     * the same triple StatusBadge uses for an unknown status, so the two badges then look alike.
     */
    private static final void TypeBadge(final String type, l_2 composer, final int changed) {
        int dirty;
        l_2 restartComposer = composer.q(-1783252640);
        if ((changed & 14) == 0) {
            dirty = changed | (restartComposer.R(type) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((dirty & 11) != 2 || !restartComposer.t()) {
            if (o_2.G()) {
                o_2.S(-1783252640, dirty, -1, "me.didit.sdk.features.kyb.components.TypeBadge (CompanyCard.kt:179)");
            }
            // dirty & 14 forwards only the type slot, which lines up with BadgePill's text slot.
            BadgePill_EtIuwbw(type, w0_2.p(ThemeManager.INSTANCE.getSurface1_0d7_KjU(), 0.1f, 0.0f, 0.0f, 0.0f, 14, null), w0_2.p(ThemeManager.INSTANCE.getSurface1_0d7_KjU(), 0.2f, 0.0f, 0.0f, 0.0f, 14, null), ThemeManager.INSTANCE.getSurface1_0d7_KjU(), restartComposer, dirty & 14);
            if (o_2.G()) {
                o_2.R();
            }
        } else {
            restartComposer.B();
        }
        P0_2 scope = restartComposer.x();
        if (scope != null) {
            scope.a(new U7.p_2() { // from class: me.didit.sdk.features.kyb.components.CompanyCardKt$TypeBadge$1
                @Override // U7.p_2
                public /* bridge */ /* synthetic */ Object invoke(Object obj, Object obj2) {
                    invoke((l_2) obj, ((Number) obj2).intValue());
                    return u_2.a;
                }

                public final void invoke(l_2 innerComposer, int innerChanged) {
                    // Replays with the captured type and the original changed with bit 0 set.
                    CompanyCardKt.TypeBadge(type, innerComposer, F0_2.a(changed | 1));
                }
            });
        }
    }

    /**
     * Forwards its arguments unchanged to BadgePill_EtIuwbw; BadgePill's restart block calls this
     * method.
     */
    public static final void _access$BadgePill_EtIuwbw(String text, long bgColor, long borderColor, long textColor, l_2 composer, int changed) {
        BadgePill_EtIuwbw(text, bgColor, borderColor, textColor, composer, changed);
    }
}
