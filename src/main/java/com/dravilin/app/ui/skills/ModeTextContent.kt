package com.dravilin.app.ui.skills

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dravilin.app.ui.common.dravilinText

/**
 * Renders one mode label. Selected modes use white text and the rest use dravilinText, in 13sp bold
 * with fixed padding.
 */
class ModeTextContent(
    private val isSelected: Boolean,
    private val mode: String
) {
    @Composable
    fun ColumnScope.Content() {
        Text(
            text = mode,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = if (isSelected) Color.White else dravilinText,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
