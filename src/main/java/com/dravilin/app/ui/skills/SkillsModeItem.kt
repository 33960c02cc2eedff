/*
 * Draws one mode filter chip in a lazy list from a list of mode names and a shared selected-mode
 * state. A chip is highlighted when its mode equals the stored value, and tapping it writes that
 * mode back into the state.
 */
package com.dravilin.app.ui.skills

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinOrange

class SkillsModeItem(
    private val items: List<String>,
    private val selectedModeFilter: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val mode = items[index]
        // Selection is exact string equality, and reading the state here lets both the old and the
        // new chip update when it changes.
        val selected = selectedModeFilter.value == mode

        // Selected chips use orange for both fill and border, while the others use the card
        // background and border colours.
        Card(
            modifier = Modifier
                .clickable { selectedModeFilter.value = mode },
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = if (selected) dravilinOrange else dravilinCardBg),
            border = BorderStroke(1.dp, if (selected) dravilinOrange else dravilinBorder),
            content = { with(ModeTextContent(selected, mode)) { Content() } }
        )
    }
}
