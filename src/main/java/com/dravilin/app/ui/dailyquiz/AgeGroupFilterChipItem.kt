/*
 * Draws one chip of a lazy row from a list of key and label pairs: the instance is the item
 * content, called with the item scope and an index. The instance keeps no state of its own; the
 * selected key and the callback come from the caller, so a new selection shows only when the
 * caller builds it again with the new key. A click reports the chip's key, not its label.
 */
package com.dravilin.app.ui.dailyquiz

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinText

/** One chip per age-group option, selected via [onSelected]. */
internal class AgeGroupFilterChipItem(
    private val items: List<Pair<String, String>>,
    private val selected: String,
    private val onSelected: (String) -> Unit
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the list's bounds, or the lookup throws; the pair's first value
        // is the key and the second the shown label.
        val (key, label) = items[index]
        // Selection compares keys, so a selected value that matches no key highlights nothing, and
        // duplicate keys highlight every matching chip.
        val isSelected = selected == key
        Button(
            onClick = { onSelected(key) },
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isSelected) Color(0xFF7C3AED) else dravilinCardBg,
                contentColor = if (isSelected) Color.White else dravilinText
            ),
            shape = RoundedCornerShape(20.dp),
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp),
            modifier = Modifier.height(34.dp)
        ) {
            Text(
                text = label,
                fontSize = 12.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}
