package com.dravilin.app.ui.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Text for the event registration button inside a Row: "Registered ✓" once registered, otherwise
 * "Join Event", always in white.
 */
@Composable
internal fun RowScope.RegistrationLabel(isRegistered: Boolean) {
    Text(if (isRegistered) "Registered ✓" else "Join Event", color = Color.White)
}
