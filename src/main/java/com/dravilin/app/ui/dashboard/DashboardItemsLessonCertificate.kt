package com.dravilin.app.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.UserLesson

/**
 * Draws one certificate card per (UserLesson, Lesson) pair.
 */
class DashboardItemsLessonCertificate(
    private val items: List<kotlin.Any?>,
    private val fragment: com.dravilin.app.ui.dashboard.DashboardFragment,
    private val displayName: String,
    private val selectedCertificateState: MutableState<CertificateData?>
) {
    @Composable
    operator fun invoke(
        items: LazyItemScope,
        index: Int
    ) {
        kotlin.run {
            // Only Pair is checked at runtime; element types are unchecked until used.
            val (userLesson, lesson) = this.items[index] as Pair<UserLesson, Lesson>
            fragment.LessonCertificateCard(
                userLesson = userLesson,
                lesson = lesson,
                username = displayName,
                onPreview = remember {
                    { selectedCertificate -> selectedCertificateState.value = selectedCertificate }
                }
            )
        }
    }
}
