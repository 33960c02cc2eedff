/*
 * Shows the IQ journey screen. It loads lesson summaries, the user's lesson records and a profile
 * in parallel, narrows the lessons to IQ categories, and renders progress metrics and one card per
 * lesson with a status and a Solve action. All screen state lives in Compose state objects created
 * in onCreateView, and both loaders and the completion flow receive those objects. Solving takes
 * one of two paths: lessons with exercise text open a dialog whose confirm button starts
 * completion, and the others start completion straight from the card.
 */
package com.dravilin.app.ui.iqjourney

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.UserLesson
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.ui.common.DravilinLazyScreen
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Hosts a single ComposeView and holds no fields of its own, so every piece of screen state lives
 * inside the composition.
 */
class IqJourneyFragment : Fragment() {

    /**
     * loadData reads no fragment members and receives every state it writes as a parameter.
     */
    companion object {
        /**
         * Loads the three sources concurrently and writes the results into the given states. The
         * loading flag is set before any network work, and the finally block clears it on both
         * success and failure.
         */
        suspend fun loadData(
            loading: MutableState<Boolean>,
            error: MutableState<String?>,
            lessons: MutableState<List<Lesson>>,
            userLessons: MutableState<List<UserLesson>>,
            unlocked: MutableState<Boolean>,
            eqScore: MutableState<Int>
        ) {
            loading.value = true
            error.value = null
            try {
                // Inside coroutineScope, a failure in any async child cancels its siblings and
                // rethrows here, so it reaches the catch. If lessons were already assigned when a
                // later await fails, the catch clears them again.
                val profile = coroutineScope {
                    val lessonsDeferred = async { loadLessonSummaries() }
                    val userDeferred = async { loadUserLessons() }
                    val profileDeferred = async { loadGurukulProfile() }
                    lessons.value = lessonsDeferred.await()
                    userLessons.value = userDeferred.await()
                    profileDeferred.await()
                }
                // The comparison with true turns a null profile, null journeys or null flag into
                // false. On failure this state is not touched and keeps its previous value.
                unlocked.value = profile?.journeys?.iqJourneyUnlocked == true
                // A missing profile or brain profile gives 0, which is below the 70 threshold that
                // the lesson cards use to open lessons.
                eqScore.value = profile?.brainProfile?.eqScore ?: 0
            } catch (e: Exception) {
                // The lists and score are reset so the screen shows no stale lessons next to the
                // error. The fixed message replaces the exception text.
                error.value = "The IQ journey could not be loaded. Please check your connection and try again."
                lessons.value = emptyList()
                userLessons.value = emptyList()
                eqScore.value = 0
            } finally {
                loading.value = false
            }
        }
    }

    /**
     * The view is a fresh ComposeView each time, so all remembered state below is created anew
     * with it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
        = ComposeView(requireContext()).apply {
            setContent {
                // This scope belongs to the composition, so coroutines launched from the buttons
                // are cancelled when this content leaves composition.
                val scope = rememberCoroutineScope()
                // The states are held as objects so the shared loader and completion flow can
                // write them; the delegates below read them like plain vars.
                val lessonsState = remember { mutableStateOf(emptyList<Lesson>()) }
                val userLessonsState = remember { mutableStateOf(emptyList<UserLesson>()) }
                val unlockedState = remember { mutableStateOf(false) }
                // Loading starts as true so the first frame shows the loading state before the
                // effect below has run.
                val loadingState = remember { mutableStateOf(true) }
                val errorState = remember { mutableStateOf<String?>(null) }
                val actionStatusState = remember { mutableStateOf<String?>(null) }
                val selectedLessonState = remember { mutableStateOf<Lesson?>(null) }
                val eqScoreState = remember { mutableStateOf(0) }
                // Tracks a lesson being completed directly from its card. It is the counterpart of
                // selectedLessonState for lessons that have no exercise text.
                val activeLessonState = remember { mutableStateOf<Lesson?>(null) }
                val lessons by lessonsState
                val userLessons by userLessonsState
                val unlocked by unlockedState
                val loading by loadingState
                val error by errorState
                // Only these three are var delegates because UI callbacks assign them directly.
                // The others change only through their state objects.
                var actionStatus by actionStatusState
                var selectedLesson by selectedLessonState
                val eqScore by eqScoreState
                var activeLesson by activeLessonState

                // Keyed on Unit, so this runs once when the content enters composition. Later
                // reloads come only from the completion flow.
                LaunchedEffect(Unit) {
                    loadIqJourneyData(loadingState, errorState, lessonsState, userLessonsState, unlockedState, eqScoreState)
                }

                // The dialog exists only while a lesson is selected. Dismissing it or pressing
                // Close clears the selection and removes it.
                selectedLesson?.let { lesson ->
                    AlertDialog(
                        onDismissRequest = { selectedLesson = null },
                        confirmButton = {
                            Button(onClick = {
                                val id = lesson.id ?: return@Button
                                actionStatus = "Completing exercise..."
                                scope.launch {
                                    // The dialog stays open until the completion returns, then
                                    // closes and the lists are reloaded to pick up the new
                                    // completion.
                                    completeExerciseFlow(id, actionStatusState, selectedLessonState, loadingState, errorState, lessonsState, userLessonsState, unlockedState, eqScoreState)
                                }
                            }, content = completeAndClaimButtonContent)
                        },
                        dismissButton = { OutlinedButton(onClick = { selectedLesson = null }, content = closeButtonContent) },
                        title = {
                            Text(
                                text = lesson.exerciseTitle ?: "Real-Life Exercise",
                                color = Color.White,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        },
                        text = {
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Null exercise fields fall back to fixed text, so the dialog
                                // always has a title and a description.
                                Text(
                                    text = lesson.exerciseDescription ?: "Apply what you learned to daily life.",
                                    color = Color(0xFFCBD5E1),
                                    fontSize = 14.sp
                                )
                                Spacer(Modifier.height(12.dp))
                                Text(
                                    text = "Reward: ${lesson.exerciseRewardCoins} coins",
                                    color = com.dravilin.app.ui.common.dravilinOrange,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        },
                        containerColor = Color(0xFF1E293B)
                    )
                }

                // Removes duplicates by slug, then by lowercased title, then by id, and keeps the
                // first occurrence. For example, two entries with slug "logic-1" but different ids
                // become one. Entries where all three are null share the key null, so only the
                // first of them remains.
                val uniqueLessons = lessons.distinctBy { it.slug ?: it.title?.lowercase() ?: it.id }
                // Keep only lessons whose category belongs to IQ training
                val iqLessons = uniqueLessons.filter { val c = (it.category ?: "").lowercase(); c.startsWith("iq") || c == "fog mode" || c.contains("focus") || c.contains("memory") || c == "builder mode" || c.contains("logic") || c.contains("math") || c.contains("pattern") || c == "sage mode" || c.contains("language") || c.contains("visual") || c.contains("strategic") }
                // A record counts as complete if it is flagged completed or has progress of at
                // least 100, and only if it belongs to an IQ lesson. Each matching record counts,
                // so two records for one lesson add two.
                val completedCount = userLessons.count { ul -> (ul.isCompleted || ul.progressPercentage >= 100) && iqLessons.any{it.id == ul.lessonId} }
                
                // The loading flag and error message go to the shared screen, and the items below
                // are built from whatever the lists currently hold.
                DravilinLazyScreen(
                    title = "IQ Journey",
                    subtitle = "Train logic, memory, pattern recognition, focus, and rapid learning with structured pathways.",
                    isLoading = loading,
                    error = error
                ) {
                    item {
                        // Each pair is a label and its value. For example, 6 IQ lessons with 4
                        // records, 2 of them complete, show 6, 2 and 4.
                        MetricRow(
                            listOf(
                                "Paths" to iqLessons.size.toString(),
                                "Complete" to completedCount.toString(),
                                "Started" to userLessons.count { ul -> iqLessons.any{it.id == ul.lessonId} }.toString()
                            )
                        )
                    }
                    // A status message appears only while it is non-blank. The buttons set it just
                    // before completion is launched.
                    if (!actionStatus.isNullOrBlank()) {
                        item {
                            InfoCard(
                                title = "Action status",
                                body = actionStatus.orEmpty(),
                                accent = Color(0xFF16A34A)
                            )
                        }
                    }
                    if (!unlocked) {
                        item {
                            InfoCard(
                                title = "EQ Gate Required",
                                body = "Reach EQ score 70+ and maintain a 7-day checkup streak to fully unlock IQ training.",
                                accent = Color(0xFFF59E0B),
                                trailing = {
                                    Button(onClick = { findNavController().navigate(R.id.nav_gurukul) }, content = goToGateButtonContent)
                                }
                            )
                        }
                    }

                    // This also covers a failed load, because the catch in the loader empties the
                    // lesson list.
                    if (iqLessons.isEmpty()) {
                        item {
                            InfoCard(
                                title = "IQ pathways are not available yet",
                                body = "Logic, memory, pattern recognition, focus, and speed-reading lessons will appear here when training is active.",
                                accent = com.dravilin.app.ui.common.dravilinOrange
                            )
                        }
                    } else {
                        // No key is given, so each card's expanded flag is remembered by its
                        // position in the sorted list rather than by lesson.
                        items(iqLessons.sortedWith(LessonDisplayOrderComparator())) { lesson ->
                            var expanded by remember { mutableStateOf(false) }
                            // Unlike completedCount, this check uses only isCompleted. A record at
                            // 100 percent progress without the flag counts as Complete in the
                            // metric but leaves the card Open or Locked.
                            val completed = userLessons.any { it.lessonId == lesson.id && it.isCompleted }
                            // The result is the same for every card. For example, with unlock
                            // false and an EQ score of 72, locked is false and every unfinished
                            // lesson is Open. With an EQ score of 65 it is Locked.
                            val locked = !unlocked && eqScore < 70
                            // Completed takes precedence over locked, so a finished lesson shows
                            // Complete even while the gate is closed.
                            val status = if (completed) "Complete" else if (locked) "Locked" else "Open"

                            com.dravilin.app.ui.common.InfoCard(
                                title = lesson.title ?: "IQ pathway",
                                body = lesson.description ?: lesson.objective ?: "Mind Boost training.",
                                accent = when { completed -> com.dravilin.app.ui.common.dravilinTeal; locked -> androidx.compose.ui.graphics.Color(0xFF6B7894); else -> com.dravilin.app.ui.common.dravilinOrange },
                                trailing = {
                                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                        com.dravilin.app.ui.common.StatusChip(status, if (completed) com.dravilin.app.ui.common.dravilinTeal else if (locked) androidx.compose.ui.graphics.Color(0xFF6B7894) else com.dravilin.app.ui.common.dravilinOrange)
                                        androidx.compose.foundation.layout.Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                            Text(
                                                text = if (expanded) "Hide" else "Details",
                                                modifier = Modifier.clickable { expanded = !expanded }.padding(4.dp),
                                                color = com.dravilin.app.ui.common.dravilinOrange,
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                            // Solve is offered only for open lessons, so completed
                                            // and locked cards show only the Details toggle.
                                            if (!completed && !locked) {
                                                Button(
                                                    onClick = {
                                                        if ((lesson.exercise ?: "").isNotBlank()) {
                                                            // Lessons with exercise text go through the dialog,
                                                            // which shows the exercise and reward before
                                                            // completion starts.
                                                            selectedLesson = lesson
                                                        } else {
                                                            // A lesson without an id does nothing: no status is
                                                            // set and no completion is launched.
                                                            val id = lesson.id ?: return@Button
                                                            activeLesson = lesson
                                                            actionStatus = "Completing IQ exercise..."
                                                            scope.launch {
                                                                // Passes activeLessonState where the dialog passes
                                                                // selectedLessonState, so the flow works on the
                                                                // state of the lesson that started it.
                                                                completeExerciseFlow(id, actionStatusState, activeLessonState, loadingState, errorState, lessonsState, userLessonsState, unlockedState, eqScoreState)
                                                            }
                                                        }
                                                    }
                                                ) {
                                                    Text("Solve")
                                                }
                                            }
                                        }
                                        if (expanded) {
                                            // The ?: "" turns null into the empty string, so each
                                            // section appears only when its text is non-blank.
                                            if (!(lesson.duration ?: "").isNullOrBlank()) {
                                                com.dravilin.app.ui.common.SectionTitle("Duration", com.dravilin.app.ui.common.dravilinTeal)
                                                Text(lesson.duration.orEmpty(), color = androidx.compose.ui.graphics.Color(0xFFB8C2E1))
                                            }
                                            if (!(lesson.objective ?: "").isNullOrBlank()) {
                                                com.dravilin.app.ui.common.SectionTitle("Objective", com.dravilin.app.ui.common.dravilinTeal)
                                                Text(lesson.objective.orEmpty(), color = androidx.compose.ui.graphics.Color(0xFFB8C2E1))
                                            }
                                            if (lesson.contentLines.isNotEmpty()) {
                                                com.dravilin.app.ui.common.SectionTitle("Guided Practice", com.dravilin.app.ui.common.dravilinTeal)
                                                // Each content line is shown as its own bullet, in
                                                // list order.
                                                lesson.contentLines.forEach { line ->
                                                    Text("• $line", color = androidx.compose.ui.graphics.Color(0xFFB8C2E1))
                                                }
                                            }
                                            if (!(lesson.exercise ?: "").isNullOrBlank()) {
                                                com.dravilin.app.ui.common.SectionTitle("Exercise", com.dravilin.app.ui.common.dravilinOrange)
                                                Text(lesson.exercise.orEmpty(), color = androidx.compose.ui.graphics.Color(0xFFB8C2E1))
                                            }
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
}
