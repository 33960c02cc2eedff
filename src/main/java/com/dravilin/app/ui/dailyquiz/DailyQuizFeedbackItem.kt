/*
 * Shows one quiz-feedback entry as a rounded, bordered card in a lazy list. The entry is taken by
 * index from the list the item was built with, and QuizFeedbackContent draws the text inside.
 */
package com.dravilin.app.ui.dailyquiz

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravilin.app.network.models.QuizFeedback
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg

/**
 * The lazy list calls this as item content, passing its item scope and the index of the entry to
 * draw.
 */
class DailyQuizFeedbackItem(
    private val items: List<QuizFeedback>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items; items[index] throws otherwise.
        val fb = items[index]
        // Each card gets 6 dp of padding above and below, so two cards in a row sit 12 dp apart.
        Card(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
            border = BorderStroke(1.dp, dravilinBorder)
        ) {
            QuizFeedbackContent(fb)
        }
    }
}
