package com.dravilin.app.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.UserLesson

/**
 * Draws one certificate card per (UserLesson, Lesson) pair.
 */
class DashboardFragmentItems4(
    private val items: List<kotlin.Any?>,
    private val fragment: com.dravilin.app.ui.dashboard.DashboardFragment,
    private val displayName: String,
    private val selectedCertificateState: MutableState<Pair<com.dravilin.app.network.models.UserLesson, kotlin.Any?>?>
) : Function4<LazyItemScope,Int,Composer,Int,Unit> {
    override fun invoke(
        items: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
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
