/*
 * Shows caller content in a vertically scrolling column, with a themed scrollbar laid over its
 * right edge and a blinker at the top and at the bottom, sized from the padding. The column and
 * the scrollbar adapter share one ScrollState, so the scrollbar tracks the column's position.
 * Callers can pass their own state to drive or read the scrolling.
 */
package components.layout

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex

import compose.components.BottomBlinker
import compose.components.DEFAULT_BLINKER_HEIGHT
import compose.components.TopBlinker

import jewel.unit

/**
 * By default the horizontal padding is zero and the top and bottom padding each equal
 * DEFAULT_BLINKER_HEIGHT.
 */
@Composable
fun ScrollableColumn(
    modifier: Modifier = Modifier,
    padding: PaddingValues = PaddingValues(0.unit,
        DEFAULT_BLINKER_HEIGHT
    ),
    scrollState: ScrollState = rememberScrollState(),
    content: @Composable () -> Unit
) {
    // Box stacks its children in call order, so later children draw over earlier ones unless
    // zIndex says otherwise.
    Box(modifier, contentAlignment = Alignment.TopStart) {

        // Gets the same top inset that the column applies above its content.
        TopBlinker(padding.calculateTopPadding())
        // Padding comes after verticalScroll, so it sits inside the scrolled content: it scrolls
        // away with the content and adds to the scroll range.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            content()
        }
        // zIndex 2f lifts the scrollbar above its siblings at the default zIndex of 0. A corner
        // radius of half the 0.75-unit thickness (0.375) makes both ends fully round. The idle
        // colour is onBackground at 30% alpha, rising to 55% on hover.
        VerticalScrollbar(
            rememberScrollbarAdapter(scrollState),
            Modifier
                .align(Alignment.CenterEnd)
                .zIndex(2f)
                .padding(vertical = (0.75.unit / 2), horizontal = 0.25.unit)
                .fillMaxHeight(),
            style = LocalScrollbarStyle.current.copy(
                thickness = 0.75.unit,
                shape = RoundedCornerShape(0.75.unit / 2),
                unhoverColor = MaterialTheme.colors.onBackground.copy(.3f),
                hoverColor = MaterialTheme.colors.onBackground.copy(.55f)
            )
        )
        // Comes after the column, so it draws over it, but stays below the scrollbar.
        BottomBlinker(padding.calculateBottomPadding())



    }
}
