/*
 * Shows the fixed label "Event Quiz" in white text; as a RowScope extension it can only be called
 * with a RowScope receiver.
 */
package com.dravilin.app.ui.events

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.EventQuizLabel() {
    Text(
        "Event Quiz",
        color = Color.White
    )
}
