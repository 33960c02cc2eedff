/*
 * Defines top-level composable lambdas, each created once, that render fixed button labels or an
 * empty-state list item.
 */
package com.dravilin.app.ui.iqjourney

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dravilin.app.ui.common.EmptyState

// Static composable contents shared by the IQ journey screen.

internal val completeAndClaimButtonContent: @Composable RowScope.() -> Unit = {
    Text("Complete & Claim")
}

/**
 * The RowScope receiver matches the content slot of Material 3 buttons, as the other button
 * lambdas here do.
 */
internal val closeButtonContent: @Composable RowScope.() -> Unit = {
    Text("Close")
}

internal val goToGateButtonContent: @Composable RowScope.() -> Unit = {
    Text("Go to Gate")
}

/**
 * The LazyItemScope receiver lets this lambda serve as the content of a lazy list item.
 */
internal val emptyPathsItemContent: @Composable LazyItemScope.() -> Unit = {
    EmptyState("No IQ paths found", "Links will appear after the backend is seeded.")
}
