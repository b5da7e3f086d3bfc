package me.didit.sdk.features.document.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.models.Country
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.components.SdkBottomSheet
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import java.util.Locale

/**
 * Country picker shown in a bottom sheet, with a search field, an optional preselected country
 * pinned on top (while not searching), and placeholder views for an empty country list or an
 * empty search result. Picking a country reports it through [onCountrySelected], then dismisses.
 */
@Composable
fun CountrySelectionModal(
    countries: List<Country>,
    selectedCountry: Country?,
    preselectedCountry: Country? = null,
    onCountrySelected: (Country) -> Unit,
    onDismiss: () -> Unit
) {
    var searchText by remember { mutableStateOf("") }

    // Filters by the search text and, while not searching, leaves out the preselected country
    // shown on top (matched by code, so another instance of the same country is left out too).
    val displayedCountries by remember(searchText, countries, preselectedCountry) {
        derivedStateOf {
            val list = if (searchText.isEmpty()) countries else Country.search(searchText, countries)
            if (searchText.isEmpty() && preselectedCountry != null) {
                list.filter { it.code != preselectedCountry.code }
            } else {
                list
            }
        }
    }

    SdkBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = ThemeManager.background
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
        ) {
            ModalHeader(onDismiss = onDismiss)

            SearchField(
                text = searchText,
                onTextChange = { searchText = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp)
                    .padding(bottom = 8.dp)
            )

            when {
                // An empty source list takes priority over the empty-search view
                countries.isEmpty() -> NoCountriesView(modifier = Modifier.weight(1f))

                displayedCountries.isEmpty() && (preselectedCountry == null || searchText.isNotEmpty()) ->
                    EmptySearchView(modifier = Modifier.weight(1f))

                else -> CountryList(
                    countries = displayedCountries,
                    selectedCountry = selectedCountry,
                    // The preselected country is only pinned on top while not searching
                    preselectedCountry = if (searchText.isEmpty()) preselectedCountry else null,
                    onCountrySelected = {
                        onCountrySelected(it)
                        onDismiss()
                    },
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 32.dp)
                )
            }
        }
    }
}

/**
 * Sheet header: a drag handle, then a row holding a 32 dp round close button on the left, the
 * title in the centre, and an equal-size spacer on the right.
 */
@Composable
private fun ModalHeader(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // Drag handle of the sheet
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 4.dp),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .size(width = 36.dp, height = 5.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Color(0xFFCFCFCF))
            )
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 24.dp)
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(32.dp)
                    .clip(RoundedCornerShape(50))
                    .background(ThemeManager.surface2)
                    .clickable { onDismiss() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.common_close),
                    modifier = Modifier.size(16.dp),
                    tint = ThemeManager.pillText
                )
            }

            Text(
                text = stringResource(R.string.document_select_country),
                modifier = Modifier.align(Alignment.Center),
                color = ThemeManager.primary,
                style = DiditTypography.headline
            )

            // Balances the close button so the title stays centred
            Spacer(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(32.dp)
            )
        }
    }
}

/**
 * Search input built on a basic text field. A bordered, rounded frame holds a search icon, then
 * the text with a placeholder while empty, then a clear button while the text is non-empty.
 */
@Composable
private fun SearchField(
    text: String,
    onTextChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(ThemeManager.radiusPanel)

    BasicTextField(
        value = text,
        onValueChange = onTextChange,
        modifier = modifier,
        textStyle = TextStyle(color = ThemeManager.pillText).merge(DiditTypography.body),
        singleLine = true,
        cursorBrush = SolidColor(ThemeManager.panel),
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .background(Color.Transparent, shape)
                    .border(2.dp, ThemeManager.surface2, shape)
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Box(
                    modifier = Modifier.size(36.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = DiditColors.gray400
                    )
                }

                Box(modifier = Modifier.weight(1f)) {
                    // Drawn before the inner field, so typed text overlays it
                    if (text.isEmpty()) {
                        Text(
                            text = stringResource(R.string.country_search_placeholder),
                            color = DiditColors.gray400,
                            style = DiditTypography.body
                        )
                    }
                    innerTextField()
                }

                if (text.isNotEmpty()) {
                    IconButton(
                        onClick = { onTextChange("") },
                        modifier = Modifier.size(24.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = stringResource(R.string.common_close),
                            modifier = Modifier.size(16.dp),
                            tint = DiditColors.gray400
                        )
                    }
                }
            }
        }
    )
}

/**
 * Lazy list of countries. When [preselectedCountry] is set it shows a header, that country and a
 * divider above the other rows. [selectedCountry] is passed along but not drawn.
 */
@Composable
private fun CountryList(
    countries: List<Country>,
    @Suppress("UNUSED_PARAMETER") selectedCountry: Country?,
    preselectedCountry: Country?,
    onCountrySelected: (Country) -> Unit,
    modifier: Modifier = Modifier
) {
    val listState = rememberLazyListState()

    // True once the last item of the list is visible; an empty list counts as not at the bottom
    val isAtBottom by remember {
        derivedStateOf {
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            lastVisibleItem != null && lastVisibleItem.index == listState.layoutInfo.totalItemsCount - 1
        }
    }

    Box(modifier = modifier) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .bottomFadingEdge(fadeHeight = 40f, isVisible = !isAtBottom),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            if (preselectedCountry != null) {
                item(key = "preselected_header") {
                    Text(
                        text = stringResource(R.string.country_preselected),
                        modifier = Modifier.padding(top = 4.dp, bottom = 4.dp),
                        color = ThemeManager.secondary,
                        style = DiditTypography.caption
                    )
                }
                item(key = "preselected_${preselectedCountry.code}") {
                    CountryListItem(
                        country = preselectedCountry,
                        onClick = { onCountrySelected(preselectedCountry) }
                    )
                }
                item(key = "preselected_divider") {
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = DiditDimensions.spacingSM),
                        color = ThemeManager.surface2
                    )
                }
            }

            // Rows are keyed by country code, so codes must be unique within the list
            items(countries, key = { it.code }) { country ->
                CountryListItem(
                    country = country,
                    onClick = { onCountrySelected(country) }
                )
            }
        }
    }
}

/**
 * One tappable row: the flag from the lower-case alpha-2 code, then the name filling the
 * remaining width.
 */
@Composable
private fun CountryListItem(
    country: Country,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        // Locale.ROOT keeps the lowercasing independent of the device language
        RemoteFlagView(country.alpha2Code.lowercase(Locale.ROOT), 20.dp)

        Text(
            text = country.name,
            modifier = Modifier.weight(1f),
            color = ThemeManager.pillText,
            style = DiditTypography.body
        )
    }
}

/**
 * Placeholder for a query with no matches: a 48 dp search icon, a headline and a hint, centred.
 */
@Composable
private fun EmptySearchView(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = ThemeManager.surface1
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))

        Text(
            text = stringResource(R.string.country_no_results),
            color = ThemeManager.primary,
            style = DiditTypography.headline
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

        Text(
            text = stringResource(R.string.country_try_different_search),
            color = ThemeManager.secondary,
            style = DiditTypography.body
        )
    }
}

/**
 * Shown when the countries list is empty: a single centred message.
 */
@Composable
private fun NoCountriesView(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.document_no_countries),
            color = ThemeManager.secondary,
            style = DiditTypography.body
        )
    }
}

/**
 * Draws the content and, when [isVisible], fades out its bottom [fadeHeight] pixels (an offscreen
 * layer masked with a vertical gradient).
 */
private fun Modifier.bottomFadingEdge(fadeHeight: Float, isVisible: Boolean): Modifier =
    this
        .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
        .drawWithContent {
            drawContent()
            if (isVisible) {
                drawRect(
                    brush = Brush.verticalGradient(
                        0f to Color.Black,
                        (1f - fadeHeight / size.height) to Color.Black,
                        1f to Color.Transparent
                    ),
                    blendMode = BlendMode.DstIn
                )
            }
        }
