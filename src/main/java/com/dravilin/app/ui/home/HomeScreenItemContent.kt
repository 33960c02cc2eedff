/*
 * Draws one row of a lazy list: the callable object takes a row index, looks up that notification
 * and shows it in a full-width card with dravilinCardBg fill and a 1 dp dravilinBorder outline.
 */
package com.dravilin.app.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg

@Suppress("unused")
private class HomeScreenItemContent(
    private val items: List<NotificationItem>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    @Override
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Indexes outside 0 until items.size throw IndexOutOfBoundsException.
        val item = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
            border = BorderStroke(1.dp, dravilinBorder)
        ) {
            NotificationCardContent(item)
        }
    }
}
