/*
 * Defines two reusable button labels, each a 13sp Text, typed as RowScope content so they fit a
 * Button's content slot.
 */
package com.dravilin.app.ui.quiz

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

val startJourneyLabel: @Composable (RowScope.() -> Unit) = { Text("Start Journey", fontSize = 13.sp) }

val goHomeLabel: @Composable (RowScope.() -> Unit) = { Text("Go Home", fontSize = 13.sp) }
