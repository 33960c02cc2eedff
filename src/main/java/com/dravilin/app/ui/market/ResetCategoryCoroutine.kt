/*
 * Resets the selected category to "All" when it is not in the current category list.
 */
package com.dravilin.app.ui.market

import androidx.compose.runtime.MutableState

internal suspend fun resetCategoryCoroutine(marketCategories: List<String>, selectedCategory: MutableState<String>) {
    // Matching ignores case, so "weapons" keeps "Weapons" selected.
    if (marketCategories.none { it.equals(selectedCategory.value, ignoreCase = true) }) {
        selectedCategory.value = "All"
    }
}
