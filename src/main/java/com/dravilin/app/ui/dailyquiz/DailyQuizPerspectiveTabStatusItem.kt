/*
 * Renders one row of a lazy list as a status card whose click loads that card's quiz. The list
 * calls invoke with the row index. The element is cast to DailyQuizStatus, a
 * DailyQuizPerspectiveOpenClick is reused from the composer's remembered slot or built anew, and
 * both are passed to QuizHubStatusCard. Every row shares the same scope, answers, active quiz,
 * result and error holders, so opening any card replaces the one active quiz for the whole screen.
 */
package com.dravilin.app.ui.dailyquiz

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.dravilin.app.network.models.DailyQuizStatus
import com.dravilin.app.network.models.Quiz
import com.dravilin.app.network.models.QuizAttemptResult
import kotlinx.coroutines.CoroutineScope

class DailyQuizPerspectiveTabStatusItem(
    private val items: List<Any?>,
    private val coroutineScope: CoroutineScope,
    private val answers: SnapshotStateMap<String, String>,
    private val activeQuiz: MutableState<Quiz?>,
    private val result: MutableState<QuizAttemptResult?>,
    private val error: MutableState<String?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // dirty starts from the caller's flags and gains bits for each parameter the composer
        // checks below.
        var dirty = changed
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // When the caller's flags say nothing about itemScope, the composer is asked, and 4
        // (changed) or 2 (unchanged) is recorded; the index check that follows works the same way
        // with 32 or 16.
        if ((dirty and 6) == 0) {
            dirty = dirty or (if (composer.changed(itemScope)) 4 else 2)
        }
        if ((dirty and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Nothing relevant changed: skip this item's group.
        if (!(composer.shouldExecute((dirty and 147) != 146, dirty and 1))) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
        }
        // Every element of items must be a DailyQuizStatus; any other value throws
        // ClassCastException.
        val status = items[index] as DailyQuizStatus
        composer.startReplaceGroup(1260472094)
        sourceInformation(composer, "CN(status)*570@35785L2137,570@35759L2163:DailyQuizFragment.kt#k4p651")
        sourceInformationMarkerStart(composer, -1067717461, "CC(remember):DailyQuizFragment.kt#9igjgp")
        // Only the status and coroutineScope instances are compared; the remaining constructor
        // arguments do not cause a rebuild.
        val invalid = composer.changedInstance(status) or composer.changedInstance(coroutineScope)
        var rememberedValue = composer.rememberedValue()
        // Composer.Empty marks a slot with nothing stored yet, as on this row's first composition.
        if (invalid || rememberedValue === Composer.Empty) {
            val value = DailyQuizPerspectiveOpenClick(status, coroutineScope, answers, activeQuiz, result, error)
            composer.updateRememberedValue(value)
            rememberedValue = value
        }
        val it = rememberedValue as Function0<Unit>
        sourceInformationMarkerEnd(composer)
        // The card gets the remembered handler, so the same instance is passed across
        // recompositions until status or scope changes.
        QuizHubStatusCard(status, it, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
