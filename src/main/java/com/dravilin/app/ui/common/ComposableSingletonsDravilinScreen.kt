/*
 * Two lambdas for lazy-list items, kept as top-level values so each is built once and then reused:
 * one centers an orange spinner in a full-width box padded 24dp on every side, and one adds 16dp
 * of vertical space.
 */
package com.dravilin.app.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** List item showing a centered loading indicator. */
internal val loadingIndicatorItem: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        // With no progress argument the indicator spins on without showing any amount done.
        CircularProgressIndicator(color = dravilinOrange)
    }
}

/** List item adding 16dp of vertical space. */
internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(16.dp))
}
