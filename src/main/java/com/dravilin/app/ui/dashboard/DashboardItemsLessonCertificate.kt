/*
 * Renders one certificate card per list index by passing the paired UserLesson and Lesson, plus
 * the display name, to the fragment's LessonCertificateCard. Previewing writes the chosen
 * certificate into selectedCertificateState, which the caller owns and can read to show it.
 */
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
    private val items: List<Pair<UserLesson, Lesson>>,
    private val fragment: com.dravilin.app.ui.dashboard.DashboardFragment,
    private val displayName: String,
    private val selectedCertificateState: MutableState<CertificateData?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        kotlin.run {
            val (userLesson, lesson) = items[index]
            // remember keeps the same preview callback across recompositions of this item, so a
            // new lambda is not passed to the card each time.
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
