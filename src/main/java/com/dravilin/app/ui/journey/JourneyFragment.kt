/*
 * Shows a Compose lesson screen that sorts lessons into three paths, EQ, IQ and PQ, each split
 * into named sub-modes, and lets the user search them and open exercise, game and quiz dialogs.
 * The companion object keeps the last path, each path's sub-mode and the last lesson id for the
 * whole process. The screen seeds its tab state from these fields when first composed and writes
 * each change back through keyed LaunchedEffects, while updateActiveSelection sets them from a
 * lesson's category, mode id and display order via determineJourneyAndSubMode. On each
 * recomposition the list is deduplicated, narrowed to the active sub-mode by exact lowercased
 * category or mode id, then narrowed by the search text. Dialogs are driven by nullable lesson
 * states and navigate onward with Bundle arguments.
 */
package com.dravilin.app.ui.journey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.dravilin.app.network.models.LessonCheckpoint
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.network.models.UserLesson
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinOrange
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.ui.common.resolveGameTitle
import java.util.Locale

class JourneyFragment : Fragment() {

    companion object {
        // Maps a lesson category, mode id or display order to its journey path and sub-mode
        fun determineJourneyAndSubMode(category: String?, modeId: String?, displayOrder: Int = 0): Pair<String, String> {
            // A null category becomes an empty string, so only modeId and displayOrder can match.
            // With a null category, a null modeId and the default displayOrder of 0, no branch
            // matches and the result is ("EQ", "Lost Mode").
            val catTitle = category ?: ""
            return when {
                // Branches are tried top to bottom and the first match wins. Kotlin binds &&
                // tighter than ||, so the Sage, Builder and Fog ranges count only when the
                // category also contains "IQ", while the Polymath and PQ ranges count on their
                // own. Example: displayOrder 15 with category "IQ Logic" gives Builder Mode.
                // displayOrder 15 with a null category skips every IQ branch, misses the PQ ranges
                // (which start at 101) and ends at ("EQ", "Lost Mode").
                catTitle.contains("Polymath", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000011" || displayOrder in 31..40 -> Pair("IQ", "Polymath Mode")
                catTitle.contains("Sage", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000006" || displayOrder in 21..30 && catTitle.contains("IQ", ignoreCase = true) -> Pair("IQ", "Sage Mode")
                catTitle.contains("Builder", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000005" || displayOrder in 11..20 && catTitle.contains("IQ", ignoreCase = true) -> Pair("IQ", "Builder Mode")
                catTitle.contains("Fog", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000004" || displayOrder in 1..10 && catTitle.contains("IQ", ignoreCase = true) -> Pair("IQ", "Fog Mode")
                // PQ modes are chosen by name, id or range alone, without needing "PQ" in the
                // category: displayOrder 125 with any category that matches no earlier name gives
                // ("PQ", "Warrior Mode").
                catTitle.contains("Commander", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000012" || displayOrder in 131..140 -> Pair("PQ", "Commander Mode")
                catTitle.contains("Warrior", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000009" || displayOrder in 121..130 -> Pair("PQ", "Warrior Mode")
                catTitle.contains("Forge", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000008" || displayOrder in 111..120 -> Pair("PQ", "Forge Mode")
                catTitle.contains("Recovery", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000007" || displayOrder in 101..110 -> Pair("PQ", "Recovery Mode")
                // EQ modes have no displayOrder range, only a name or id. Names match as
                // case-insensitive substrings in branch order, so a category "Lost in the Fog"
                // hits the Fog branch first and returns ("IQ", "Fog Mode"), not Lost Mode.
                catTitle.contains("Monk", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000003" -> Pair("EQ", "Monk Mode")
                catTitle.contains("Transition", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000002" -> Pair("EQ", "Transition Mode")
                catTitle.contains("God", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000010" -> Pair("EQ", "God Mode")
                catTitle.contains("Devil", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000013" -> Pair("EQ", "Devil Mode")
                catTitle.contains("Lost", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000001" -> Pair("EQ", "Lost Mode")
                else -> Pair("EQ", "Lost Mode")
            }
        }

        // Global states to remember user active sub-modes across the App session
        var lastSelectedPath: String = "EQ"
        /**
         * Each path remembers its own sub-mode, so switching paths and back restores the tab last
         * used there. The defaults are the first tab of each path's tab row.
         */
        var lastSelectedEqSubMode: String = "Lost Mode"
        var lastSelectedIqSubMode: String = "Fog Mode"
        var lastSelectedPqSubMode: String = "Recovery Mode"
        /**
         * Written by the exercise dialog's Start button and by updateActiveSelection when given a
         * non-blank id; it stays null until then.
         */
        var lastSelectedLessonId: String? = null

        /**
         * Only the companion fields change. The screen reads them only when its remembered state
         * is first created, so a call made while the screen is composed does not move its tabs
         * until the view is created again.
         */
        public fun updateActiveSelection(category: String?, modeId: String?, displayOrder: Int = 0, lessonId: String? = null) {
            val (path, subMode) = determineJourneyAndSubMode(category, modeId, displayOrder)
            lastSelectedPath = path
            // determineJourneyAndSubMode only ever returns "EQ", "IQ" or "PQ", so exactly one
            // sub-mode field is updated and the other two keep their values.
            when (path) {
                "EQ" -> lastSelectedEqSubMode = subMode
                "IQ" -> lastSelectedIqSubMode = subMode
                "PQ" -> lastSelectedPqSubMode = subMode
            }
            // A null or blank id leaves the previously stored lesson id in place instead of
            // clearing it.
            if (!lessonId.isNullOrBlank()) {
                lastSelectedLessonId = lessonId
            }
        }
    }

    /**
     * All UI is built in Compose inside a ComposeView. Its state lives in remember holders, so it
     * is lost and reseeded from the companion fields whenever the view is recreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                val scope = rememberCoroutineScope()
                // Each value is read from the companion only at first composition. Later writes to
                // the companion are not observed here.
                val path = remember { mutableStateOf(lastSelectedPath) }
                val eqSubMode = remember { mutableStateOf(lastSelectedEqSubMode) }
                val iqSubMode = remember { mutableStateOf(lastSelectedIqSubMode) }
                val pqSubMode = remember { mutableStateOf(lastSelectedPqSubMode) }
                // Each effect is keyed on its state value, so it reruns on every change and copies
                // the new path or sub-mode back into the companion field. A later instance of this
                // screen then opens on the same tabs.
                LaunchedEffect(path.value) { lastSelectedPath = path.value }
                LaunchedEffect(eqSubMode.value) { lastSelectedEqSubMode = eqSubMode.value }
                LaunchedEffect(iqSubMode.value) { lastSelectedIqSubMode = iqSubMode.value }
                LaunchedEffect(pqSubMode.value) { lastSelectedPqSubMode = pqSubMode.value }
                val lessons = remember { mutableStateOf<List<Lesson>>(emptyList()) }
                val userLessons = remember { mutableStateOf<List<UserLesson>>(emptyList()) }
                val checkpoints = remember { mutableStateOf<List<LessonCheckpoint>>(emptyList()) }
                val showHeader = remember { mutableStateOf(false) }
                val isLoading = remember { mutableStateOf(true) }
                val searchText = remember { mutableStateOf("") }
                val error = remember { mutableStateOf<String?>(null) }
                val selectedCheckpoint = remember { mutableStateOf<Lesson?>(null) }
                val selectedLesson = remember { mutableStateOf<Lesson?>(null) }
                val lessonForDialog = remember { mutableStateOf<Lesson?>(null) }
                val quizLesson = remember { mutableStateOf<Lesson?>(null) }
                val actionMessage = remember { mutableStateOf<String?>(null) }
                val iqUnlocked = remember { mutableStateOf(false) }
                val iqSkills = remember { mutableStateOf<List<SkillNode>>(emptyList()) }

                // Keyed on Unit, so it runs once when this content enters composition and not on
                // recompositions. isLoading starts true, so the loading card shows until the
                // holders passed here change it.
                LaunchedEffect(Unit) {
                    loadJourney(isLoading, error, lessons, userLessons, iqUnlocked, iqSkills)
                }

                // Exercise Dialog
                if (selectedLesson.value != null) {
                    // The lesson is read once into a local so the button lambdas still hold it
                    // after the state is set to null. Start clears the state first and only then
                    // reads lesson.id, which works because of this local. It then opens the
                    // lesson's exercises.
                    val lesson = selectedLesson.value!!
                    AlertDialog(
                        onDismissRequest = { selectedLesson.value = null },
                        confirmButton = {
                            Button(onClick = {
                                selectedLesson.value = null
                                lastSelectedLessonId = lesson.id
                                lesson.id?.let(OpenLessonExercise(this@JourneyFragment))
                            }) {
                                Text("Start")
                            }
                        },
                        dismissButton = {
                            OutlinedButton(onClick = { selectedLesson.value = null }) {
                                Text("Close")
                            }
                        },
                        title = { Text(lesson.exerciseTitle ?: "Real-Life Exercise", color = dravilinText, fontWeight = FontWeight.Bold, fontSize = 18.sp) },
                        text = {
                            Column {
                                Text(lesson.exerciseDescription ?: "Apply what you learned to daily life.", color = dravilinMuted, fontSize = 14.sp)
                                Spacer(modifier = Modifier.height(12.dp))
                                Text("Reward: ${lesson.exerciseRewardCoins} coins", color = dravilinOrange, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            }
                        },
                        containerColor = dravilinCardBg
                    )
                }

                // Lesson Dialog
                if (lessonForDialog.value != null) {
                    val lesson = lessonForDialog.value!!
                    // OK and dismissal only clear the state. Navigation happens solely by tapping
                    // a checkpoint card.
                    AlertDialog(
                        onDismissRequest = { lessonForDialog.value = null },
                        confirmButton = {
                            Button(onClick = { lessonForDialog.value = null }) {
                                Text("OK")
                            }
                        },
                        title = { Text("Play a Game", color = dravilinText, fontWeight = FontWeight.Bold) },
                        text = {
                            Column {
                                Text("Select a game from ${lesson.title} checkpoints:", color = dravilinMuted, fontSize = 14.sp)
                                Spacer(modifier = Modifier.height(12.dp))
                                // Only checkpoints with a non-empty gameModeId are listed, in
                                // ascending displayOrder. A lesson with null checkpoints, or none
                                // with a game, shows just the heading and the OK button.
                                lesson.checkpoints?.filter { !it.gameModeId.isNullOrEmpty() }?.sortedBy { it.displayOrder }?.forEach { checkpoint ->
                                    Card(
                                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable {
                                            // The dialog state is cleared before navigating, so
                                            // the dialog is not composed again while this screen
                                            // is still shown.
                                            lessonForDialog.value = null
                                            val bundle = Bundle().apply {
                                                // The games screen receives the checkpoint's game
                                                // mode id under the "gameModeId" key.
                                                putString("gameModeId", checkpoint.gameModeId)
                                            }
                                            findNavController().navigate(R.id.nav_games, bundle)
                                        },
                                        colors = CardDefaults.cardColors(containerColor = Color(0x1AFFFFFF)),
                                        border = BorderStroke(1.dp, Color(0x33FFFFFF))
                                    ) {
                                        Row(
                                            modifier = Modifier.padding(12.dp),
                                            horizontalArrangement = Arrangement.SpaceBetween,
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Column(modifier = Modifier.weight(1f)) {
                                                Text("CP ${checkpoint.displayOrder}: ${checkpoint.title}", color = dravilinText, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                                                Text("Game: ${resolveGameTitle(checkpoint.gameModeId)}", color = dravilinMuted, fontSize = 11.sp)
                                            }
                                            Text("Play ▶", color = dravilinOrange, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                        }
                                    }
                                }
                            }
                        },
                        containerColor = dravilinCardBg
                    )
                }

                // Quiz Dialog
                if (quizLesson.value != null) {
                    val lesson = quizLesson.value!!
                    // The body offers up to two kinds of entries: one lesson-level quiz card and
                    // one card per checkpoint that has quizzes. If neither exists, only the
                    // heading text and OK remain.
                    AlertDialog(
                        onDismissRequest = { quizLesson.value = null },
                        confirmButton = {
                            Button(onClick = { quizLesson.value = null }) {
                                Text("OK")
                            }
                        },
                        title = { Text("Quizzes for ${lesson.title}", color = dravilinText, fontWeight = FontWeight.Bold, fontSize = 18.sp) },
                        text = {
                            Column {
                                Text("Select a quiz to test your knowledge:", color = dravilinMuted, fontSize = 14.sp)
                                Spacer(modifier = Modifier.height(12.dp))
                                // The lesson-level card appears only when quizId is non-empty. It
                                // passes that id under the "quizId" key to the quiz destination.
                                if (!lesson.quizId.isNullOrEmpty()) {
                                    Card(
                                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable {
                                            quizLesson.value = null
                                            val bundle = Bundle().apply { putString("quizId", lesson.quizId) }
                                            findNavController().navigate(R.id.nav_quiz, bundle)
                                        },
                                        colors = CardDefaults.cardColors(containerColor = Color(0x1AFFFFFF)),
                                        border = BorderStroke(1.dp, Color(0x33FFFFFF))
                                    ) {
                                        Text("Start quiz", color = dravilinOrange)
                                    }
                                }
                                // Checkpoints qualify when their quizzes list is non-empty. Each
                                // card opens the checkpoint detail screen with both the lesson id
                                // and the checkpoint id, not a quiz id.
                                lesson.checkpoints?.filter { !it.quizzes.isNullOrEmpty() }?.sortedBy { it.displayOrder }?.forEach { checkpoint ->
                                    Card(
                                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable {
                                            quizLesson.value = null
                                            val bundle = Bundle().apply {
                                                putString("lessonId", lesson.id)
                                                putString("checkpointId", checkpoint.id)
                                            }
                                            findNavController().navigate(R.id.nav_checkpoint_detail, bundle)
                                        },
                                        colors = CardDefaults.cardColors(containerColor = Color(0x1AFFFFFF)),
                                        border = BorderStroke(1.dp, Color(0x33FFFFFF))
                                    ) {
                                        Row(
                                            modifier = Modifier.padding(12.dp),
                                            horizontalArrangement = Arrangement.SpaceBetween,
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Column(modifier = Modifier.weight(1f)) {
                                                Text("CP ${checkpoint.displayOrder}: ${checkpoint.title}", color = dravilinText, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                                                // Only the first quiz's title is shown, even when a
                                                // checkpoint holds several quizzes.
                                                Text("Quiz: ${checkpoint.quizzes?.firstOrNull()?.title}", color = dravilinMuted, fontSize = 11.sp)
                                            }
                                            Text("Start ▶", color = dravilinOrange, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                        }
                                    }
                                }
                            }
                        },
                        containerColor = dravilinCardBg
                    )
                }

                // Filter lessons by selected path
                val pathLessons = lessons.value.distinctBy { it.slug ?: it.title?.lowercase(Locale.ROOT) ?: it.id }.let { all ->
                    when (path.value) {
                        "EQ" -> when (eqSubMode.value) {
                            "Lost Mode" -> all.filter {
                                // Before this filter runs, duplicates are removed by slug, else
                                // the lowercased title, else the id, keeping the first occurrence.
                                // Example: two lessons without slugs titled "Calm" and "CALM"
                                // collapse to one. Lessons whose slug, title and id are all null
                                // share the null key and also collapse to one. Locale.ROOT keeps
                                // the lowercasing independent of the device language.
                                val category = it.category?.lowercase(Locale.ROOT) ?: ""
                                // Unlike determineJourneyAndSubMode, which matches substrings, the
                                // sub-mode filters need the whole lowercased category to equal the
                                // mode name. A category "Lost Mode Extras" is therefore filtered
                                // out unless its modeId matches.
                                category == "lost mode" || it.modeId == "00000000-0000-0000-0000-000000000001"
                            }
                            "Transition Mode" -> all.filter {
                                val category = it.category?.lowercase(Locale.ROOT) ?: ""
                                category == "transition mode" || it.modeId == "00000000-0000-0000-0000-000000000002"
                            }
                            "Monk Mode" -> all.filter {
                                val category = it.category?.lowercase(Locale.ROOT) ?: ""
                                category == "monk mode" || it.modeId == "00000000-0000-0000-0000-000000000003"
                            }
                            "Devil Mode" -> all.filter {
                                val category = it.category?.lowercase(Locale.ROOT) ?: ""
                                category == "devil mode" || it.modeId == "00000000-0000-0000-0000-000000000013"
                            }
                            "God Mode" -> all.filter {
                                val category = it.category?.lowercase(Locale.ROOT) ?: ""
                                category == "god mode" || it.modeId == "00000000-0000-0000-0000-000000000010"
                            }
                            else -> emptyList()
                        }
                        "IQ" -> when (iqSubMode.value) {
                            "Fog Mode" -> all.filter { matchesIqMode(it, setOf("fog mode"), "00000000-0000-0000-0000-000000000004") }
                            "Sage Mode" -> all.filter { matchesIqMode(it, setOf("sage mode"), "00000000-0000-0000-0000-000000000006") }
                            "Builder Mode" -> all.filter { matchesIqMode(it, setOf("builder mode", "balance mode"), "00000000-0000-0000-0000-000000000005") }
                            "Polymath Mode" -> all.filter { matchesIqMode(it, setOf("polymath mode"), "00000000-0000-0000-0000-000000000011") }
                            else -> emptyList()
                        }
                        "PQ" -> when (pqSubMode.value) {
                            // PQ modes never include survival skills or event lessons
                            "Recovery Mode" -> all.filter {
                                // The category must already equal "recovery mode" or the modeId
                                // must match, so the survival-skills and event exclusion only
                                // removes lessons that matched by modeId. Example: a lesson with
                                // the Recovery mode id and category "Event" is dropped.
                                val category = it.category?.lowercase(Locale.ROOT) ?: ""
                                (category == "recovery mode" || it.modeId == "00000000-0000-0000-0000-000000000007") &&
                                    category != "survival skills" && category != "event"
                            }
                            "Forge Mode" -> all.filter {
                                val category = it.category?.lowercase(Locale.ROOT) ?: ""
                                (category == "forge mode" || it.modeId == "00000000-0000-0000-0000-000000000008") &&
                                    category != "survival skills" && category != "event"
                            }
                            "Warrior Mode" -> all.filter {
                                val category = it.category?.lowercase(Locale.ROOT) ?: ""
                                (category == "warrior mode" || it.modeId == "00000000-0000-0000-0000-000000000009") &&
                                    category != "survival skills" && category != "event"
                            }
                            "Commander Mode" -> all.filter {
                                val category = it.category?.lowercase(Locale.ROOT) ?: ""
                                (category == "commander mode" || it.modeId == "00000000-0000-0000-0000-000000000012") &&
                                    category != "survival skills" && category != "event"
                            }
                            else -> emptyList()
                        }
                        else -> emptyList()
                    }
                }

                // An empty search string matches every lesson, because contains("") is true. Null
                // titles and descriptions are searched as empty text.
                val visibleLessons = pathLessons.filter {
                    it.title.orEmpty().contains(searchText.value, ignoreCase = true) || it.description.orEmpty().contains(searchText.value, ignoreCase = true)
                }

                // Counts progress records against pathLessons, not visibleLessons, so typing a
                // search does not change the completed tally. A record counts when isCompleted is
                // true or progressPercentage is at least 100. Example: 5 lessons in the mode and 2
                // such records give "2/5 completed".
                val completedCount = userLessons.value.count { ul ->
                    pathLessons.any { it.id == ul.lessonId } && (ul.isCompleted == true || ul.progressPercentage >= 100)
                }

                // The loading flag and error text are handed to the shared screen wrapper. The
                // block below adds the list rows in order.
                DravilinLazyScreen(
                    "Journey",
                    "Practice EQ and IQ pathways with interconnected lessons, quizzes, games, and exercises.",
                    isLoading.value,
                    error.value
                ) {
                    // Path selector
                    item {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            // Tapping a path changes only path.value. Each path's sub-mode state
                            // is kept separately, so the sub-mode row below shows the tab last
                            // chosen for that path.
                            listOf("EQ", "IQ", "PQ").forEach { p ->
                                Button(
                                    onClick = { path.value = p },
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = if (path.value == p) dravilinOrange else MaterialTheme.colorScheme.secondaryContainer
                                    )
                                ) {
                                    Text(p)
                                }
                            }
                        }
                    }

                    // Sub-mode tabs
                    item {
                        // The tab row scrolls sideways because five EQ names may not fit the
                        // width. Any path value other than the three listed shows no tab row.
                        when (path.value) {
                            "EQ" -> Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.SpaceBetween) {
                                listOf("Lost Mode", "Transition Mode", "Monk Mode", "Devil Mode", "God Mode").forEach { mode ->
                                    Button(
                                        onClick = { eqSubMode.value = mode },
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = if (eqSubMode.value == mode) dravilinOrange else MaterialTheme.colorScheme.secondaryContainer
                                        )
                                    ) {
                                        Text(mode)
                                    }
                                }
                            }
                            "IQ" -> Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.SpaceBetween) {
                                listOf("Fog Mode", "Sage Mode", "Builder Mode", "Polymath Mode").forEach { mode ->
                                    Button(
                                        onClick = { iqSubMode.value = mode },
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = if (iqSubMode.value == mode) dravilinOrange else MaterialTheme.colorScheme.secondaryContainer
                                        )
                                    ) {
                                        Text(mode)
                                    }
                                }
                            }
                            "PQ" -> Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.SpaceBetween) {
                                listOf("Recovery Mode", "Warrior Mode", "Forge Mode", "Commander Mode").forEach { mode ->
                                    Button(
                                        onClick = { pqSubMode.value = mode },
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = if (pqSubMode.value == mode) dravilinOrange else MaterialTheme.colorScheme.secondaryContainer
                                        )
                                    ) {
                                        Text(mode)
                                    }
                                }
                            }
                        }
                    }

                    item {
                        Spacer(modifier = Modifier.height(12.dp))
                    }

                    // Pathway info card
                    item {
                        Card(colors = CardDefaults.cardColors(containerColor = dravilinCardBg)) {
                            Row(modifier = Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                                Column(modifier = Modifier.weight(1f)) {
                                    // The card title names the active path's sub-mode. The count
                                    // on the right uses the unsearched mode list computed above.
                                    Text(when (path.value) {
                                        "EQ" -> "${eqSubMode.value} – Overview"
                                        "IQ" -> "${iqSubMode.value} – Overview"
                                        "PQ" -> "${pqSubMode.value} – Overview"
                                        else -> ""
                                    }, color = dravilinText, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                                    Text("These lessons use IDs from your database categories (EQ Modes, IQ Modes, PQ Modes). Filtering remains exact.", color = dravilinMuted, fontSize = 14.sp)
                                }
                                Text("${completedCount}/${pathLessons.size} completed", color = dravilinText, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                            }
                        }
                    }

                    // Search
                    item {
                        Card(colors = CardDefaults.cardColors(containerColor = dravilinCardBg)) {
                            Column(modifier = Modifier.padding(12.dp)) {
                                Text("Search by title or description", color = dravilinText, fontWeight = FontWeight.SemiBold)
                                // Every keystroke updates searchText, and the filtered list is
                                // recomputed on the next recomposition with no debounce.
                                OutlinedTextField(
                                    value = searchText.value,
                                    onValueChange = { searchText.value = it },
                                    placeholder = { Text("Search by title or description") },
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
                    }

                    // Lessons list
                    item {
                        // This heading counts visibleLessons, after the search, while the info
                        // card counts pathLessons. The two numbers differ whenever a search hides
                        // lessons.
                        Text("${when (path.value) {
                            "EQ" -> eqSubMode.value
                            "IQ" -> iqSubMode.value
                            "PQ" -> pqSubMode.value
                            else -> ""
                        }} Lessons (${visibleLessons.size})", color = dravilinText, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    }

                    // Outcome of the last Start Lesson tap.
                    if (!actionMessage.value.isNullOrBlank()) {
                        item {
                            Text(actionMessage.value.orEmpty(), color = dravilinOrange, fontWeight = FontWeight.Bold)
                        }
                    }

                    // Loading takes priority: while isLoading is true the spinner card shows even
                    // if lessons are already present. The empty card appears both when a mode has
                    // no lessons and when the search hides all of them.
                    if (isLoading.value) {
                        item {
                            Card(colors = CardDefaults.cardColors(containerColor = dravilinCardBg)) {
                                Column(modifier = Modifier.padding(12.dp)) {
                                    CircularProgressIndicator()
                                    Text("Loading lessons...", color = dravilinMuted)
                                }
                            }
                        }
                    } else if (visibleLessons.isEmpty()) {
                        item {
                            Card(colors = CardDefaults.cardColors(containerColor = dravilinCardBg)) {
                                Column(modifier = Modifier.padding(12.dp)) {
                                    Text("No lessons found", color = dravilinText, fontWeight = FontWeight.Bold)
                                    Text("No ${when (path.value) {
                                        "EQ" -> eqSubMode.value
                                        "IQ" -> iqSubMode.value
                                        "PQ" -> pqSubMode.value
                                        else -> ""
                                    }} lessons found for the selected mode.", color = dravilinMuted)
                                }
                            }
                        }
                    } else {
                        // A lesson shows "Completed" if any of its records is complete, checked
                        // across all records for that lesson id. Example: records of 40% and 100%
                        // give "Completed".
                        items(visibleLessons) { lesson ->
                            val completed = userLessons.value.any { ul -> ul.lessonId == lesson.id && (ul.isCompleted == true || ul.progressPercentage >= 100) }
                            // The percentage comes from the first record for the lesson and is 0
                            // when none exists. With a single record of 40% and isCompleted not
                            // true, the label reads "40%".
                            val progress = userLessons.value.firstOrNull { ul -> ul.lessonId == lesson.id }?.progressPercentage ?: 0
                            // A tap on the card opens the lesson; the labels below start it or open
                            // one of the three dialogs.
                            Card(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = SelectAndOpenLesson(lesson, this@JourneyFragment)),
                                colors = CardDefaults.cardColors(containerColor = dravilinCardBg)
                            ) {
                                Column(modifier = Modifier.padding(12.dp)) {
                                    Text(lesson.title.orEmpty(), color = dravilinText, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                                    Text(lesson.description.orEmpty(), color = dravilinMuted, fontSize = 14.sp)
                                    Text(if (completed) "Completed" else "$progress%", color = dravilinOrange, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                    Row(modifier = Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                                        // Each pair is a label and a no-argument click handler.
                                        // Start Lesson receives the scope, the message state and
                                        // all the load holders, while the other three only set the
                                        // state that opens their dialog.
                                        listOf(
                                            "Start Lesson" to StartLessonAction(lesson, scope, actionMessage, this@JourneyFragment, isLoading, error, lessons, userLessons, iqUnlocked, iqSkills),
                                            "Exercise" to { selectedLesson.value = lesson },
                                            "Games" to { lessonForDialog.value = lesson },
                                            "Quiz" to { quizLesson.value = lesson }
                                        ).forEach { (label, onClick) ->
                                            Text(label, modifier = Modifier.clickable(onClick = onClick), color = dravilinOrange, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// An IQ lesson belongs to a mode by one of the mode's category names or by its modeId, the same
// rule as the EQ filters; some modes have more than one category name.
private fun matchesIqMode(lesson: Lesson, categories: Set<String>, modeId: String): Boolean {
    // A null category becomes an empty string, which matches none of the category names, so only
    // the modeId can place such a lesson in a mode. Builder Mode passes two names, so "balance
    // mode" lessons also appear there.
    val category = lesson.category?.lowercase(Locale.ROOT) ?: ""
    return category in categories || lesson.modeId == modeId
}
