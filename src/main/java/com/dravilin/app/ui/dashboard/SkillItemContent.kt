/*
 * Renders one row of a lazy list by taking the skill node at the given index and passing it, with
 * the display name, to the fragment's certificate card. When the card selects a certificate, that
 * certificate is written into the shared mutable state, so anything reading that state sees the
 * selection.
 */
package com.dravilin.app.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.dravilin.app.network.models.SkillNode

internal class SkillItemContent(
    private val items: List<SkillNode>,
    private val fragment: DashboardFragment,
    private val displayName: String,
    private val selectedCertificateState: MutableState<CertificateData?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item: SkillNode = items[index]
        // Remembered so the card receives the same selection callback across recompositions
        val onSelect: (CertificateData) -> Unit = remember { { selectedCertificateState.value = it } }
        fragment.SkillCertificateCard(item, displayName, onSelect)
    }
}
