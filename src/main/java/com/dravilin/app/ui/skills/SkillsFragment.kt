/*
 * Shows the skills screen as Compose content inside a fragment. One fetch fills the skill list,
 * and a flag switches the lazy list between the skill tree and a five-question self-test. The tree
 * half narrows the fetched nodes by skill type, then by the chosen mode and the search text, and
 * sorts what remains. Each row builder gets the two dialog state holders, and a lock dialog or a
 * quiz-shortcut dialog is drawn after the list whenever its holder is set. The test half keeps
 * picked options in a state map and turns their summed score into a band, while both dialogs close
 * themselves before navigating with string arguments.
 */
package com.dravilin.app.ui.skills

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.EmptyState
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinOrange
import com.dravilin.app.ui.skills.ComposableSingletons.SkillsFragmentLabels as Labels

/**
 * The skill tree (Gurukul skills or survival drills, filtered by mode and search) and the skill
 * self-test. The tree comes from getSkillTree; opening a lesson or quiz is gated on the streak and
 * EQ XP each node carries.
 */
class SkillsFragment : Fragment() {

    companion object {
        /** Mode cards are lesson categories in journey order; "All" shows every mode. */
        private val modeOrder = listOf("Lost Mode", "Transition Mode", "Monk Mode", "Devil Mode", "God Mode")
    }

    /**
     * Returns a ComposeView on the fragment's context whose whole content is the screen under
     * MaterialTheme, so no XML layout is inflated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            MaterialTheme {
                SkillsScreen()
            }
        }
    }

    /**
     * All state here lives only as long as this composition, because remember is not saved.
     * Recreating the view resets the tabs, filters, search and answers, and the tree is fetched
     * again.
     */
    @androidx.compose.runtime.Composable
    private fun SkillsScreen() {
        var skills by remember { mutableStateOf<List<SkillNode>>(emptyList()) }
        var loading by remember { mutableStateOf(true) }
        var error by remember { mutableStateOf<String?>(null) }
        var testTab by remember { mutableStateOf(false) }
        var search by remember { mutableStateOf("") }
        var score by remember { mutableStateOf<Int?>(null) }
        // This and the next three are kept as MutableState objects rather than delegated vars, so
        // the same instances can be handed to the row builders and read back by the dialogs below.
        val selectedModeFilter = remember { mutableStateOf("All") }
        val treeSubTab = remember { mutableStateOf("Gurukul") }
        val showLockDialog = remember { mutableStateOf<SkillNode?>(null) }
        val activeQuizzesShortcutLesson = remember { mutableStateOf<Lesson?>(null) }
        // Built once per composition, so the question indices stay stable while answers are
        // collected.
        val questions = remember { skillTestQuestions() }
        // A snapshot-state map, so every write recomposes the screen and re-evaluates the result
        // button's enabled check.
        val answers = remember { mutableStateMapOf<Int, SkillOption>() }

        // Keyed on Unit, so the fetch runs once when the screen enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            try {
                val response = RetrofitClient.eqApi.getSkillTree()
                // A successful response with a null body becomes an empty list and sets no error,
                // so the tree shows its empty state. A failing status keeps skills empty and shows
                // the code, for example "(500)".
                if (response.isSuccessful) skills = response.body().orEmpty()
                else error = "The skill tree could not be loaded (${response.code()})."
            } catch (e: Exception) {
                // Any thrown exception, such as a network failure, lands here with a generic
                // message, and the list stays empty.
                error = "The skill tree could not be loaded. Please check your connection and try again."
            } finally {
                // Cleared on success, error and exception alike; the empty-state check below waits
                // for it, so "No skills here" does not appear during the fetch.
                loading = false
            }
        }

        DravilinLazyScreen(
            title = "Skills",
            subtitle = "Grow cognitive skills and survival drills, then test where you stand.",
            isLoading = loading,
            error = error
        ) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both buttons only flip testTab, and tabColors paints whichever one matches
                    // the current tab as selected.
                    Button(onClick = { testTab = false }, colors = tabColors(!testTab), content = Labels.lambda_skillTreeButtonText)
                    Button(onClick = { testTab = true }, colors = tabColors(testTab), content = Labels.lambda_testSkillsButtonText)
                }
            }
            if (!testTab) {
                // Any sub-tab value other than "Survival" is treated as the Gurukul half.
                val survival = treeSubTab.value == "Survival"
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The active sub-tab is a filled button with a no-op click. Only the
                        // outlined one changes treeSubTab.
                        if (survival) {
                            OutlinedButton(onClick = { treeSubTab.value = "Gurukul" }, content = Labels.lambda_outlinedGurukulButtonText)
                            Button(onClick = {}, colors = tabColors(true), content = Labels.lambda_survivalButtonText)
                        } else {
                            Button(onClick = {}, colors = tabColors(true), content = Labels.lambda_gurukulButtonText)
                            OutlinedButton(onClick = { treeSubTab.value = "Survival" }, content = Labels.lambda_outlinedSurvivalButtonText)
                        }
                    }
                }
                item {
                    OutlinedTextField(
                        value = search,
                        onValueChange = { search = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        placeholder = Labels.lambda_searchPlaceholder,
                        leadingIcon = Labels.lambda_searchIcon,
                        trailingIcon = if (search.isEmpty()) null else {
                            { IconButton(onClick = { search = "" }, content = Labels.lambda_clearSearchIcon) }
                        }
                    )
                }
                // The sub-tab splits the tree by skillType; the modes are the linked lessons'
                // categories found in that half.
                val tree = skills.filter { (it.skillType == "survival") == survival }
                // "All" always comes first. Nodes without a linked lesson or category add nothing,
                // and distinct runs before sorting, so each category appears once, e.g. categories
                // Monk, Lost, Monk become two mode chips after All.
                val modes = listOf("All") + tree.mapNotNull { it.linkedLesson?.category }.distinct().sortedWith(ModeOrderComparator(modeOrder))
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(count = modes.size, contentType = SkillsModeItemContentType(SkillsModeDefaultKey, modes)) { index ->
                            SkillsModeItem(modes, selectedModeFilter)(this, index)
                        }
                    }
                }
                // The selected mode is not reset when the sub-tab changes. A mode absent from the
                // other half therefore leaves nodes empty until "All" or another mode is picked.
                val mode = selectedModeFilter.value
                // Empty search text matches every node, since contains("") is true. Null titles
                // and descriptions count as empty strings, and matching ignores case in either
                // field.
                val nodes = tree
                    .filter { mode == "All" || it.linkedLesson?.category == mode }
                    .filter { it.title.orEmpty().contains(search, ignoreCase = true) || it.description.orEmpty().contains(search, ignoreCase = true) }
                    .sortedWith(SkillsTierThenTitleComparator(SkillsTierComparator()))
                // Checks loading so the empty state is only shown after the fetch has finished.
                if (nodes.isEmpty() && !loading) {
                    item { EmptyState(title = "No skills here", body = "Try another mode or search.") }
                }
                // Each tree row gets the fragment, the sub-tab holder and both dialog holders.
                // Setting a holder from a row is what makes the matching dialog below appear.
                items(count = nodes.size, contentType = SkillsTreeItemContentType(SkillsTreeDefaultKey, nodes)) { index ->
                    SkillsTreeItem(nodes, this@SkillsFragment, treeSubTab, showLockDialog, activeQuizzesShortcutLesson)(this, index)
                }
            } else {
                // One item per question, all sharing the answers map.
                items(count = questions.size, contentType = SkillsIndexedContentType(questions)) { index ->
                    SkillsQuestionItem(questions, answers)(this, index)
                }
                item {
                    // The band's thresholds assume all five answers, so the result waits for them.
                    Button(
                        onClick = { score = answers.values.sumOf { it.score } },
                        enabled = answers.size == questions.size,
                        colors = tabColors(true),
                        content = Labels.lambda_showSkillResultText
                    )
                }
                // The score is only recomputed on click, so changing an answer later keeps the old
                // result until the button is pressed again. Five answers scored 1 to 4 give 5 to
                // 20; for example, 4+3+3+4+3 = 17 shows "Advanced readiness".
                score?.let { total ->
                    item { InfoCard(title = skillBand(total), body = "Your score: $total / 20", accent = Color(0xFF2563EB)) }
                }
            }
        }

        // Shown while the holder contains a node. Dismissing it or pressing the button clears the
        // holder, which removes the dialog.
        showLockDialog.value?.let { skill ->
            // With no linked lesson nothing is required, as in the open and quiz actions.
            val requiredStreak = skill.linkedLesson?.requiredStreak ?: 0
            // Each requirement falls back to 0 on its own, while the user's streak and XP are
            // printed as the node carries them. The locked reason adds a line only when present.
            val requiredEqXp = skill.linkedLesson?.requiredEqXp ?: 0
            AlertDialog(
                onDismissRequest = { showLockDialog.value = null },
                title = { Text("\ud83d\udd12 ${skill.title ?: "Skill"} is locked") },
                text = {
                    Text(
                        "It needs a $requiredStreak-day streak and $requiredEqXp EQ XP.\n" +
                            "You have a ${skill.userStreak}-day streak and ${skill.userEqXp} EQ XP." +
                            (skill.lockedReason?.let { "\n$it" } ?: "")
                    )
                },
                confirmButton = {
                    Button(onClick = { showLockDialog.value = null }, colors = tabColors(true), content = Labels.lambda_understandButtonText)
                }
            )
        }

        // Shown while a lesson is held. Close, dismissal and both navigation actions all clear the
        // holder first, so the dialog does not stay open.
        activeQuizzesShortcutLesson.value?.let { lesson ->
            AlertDialog(
                onDismissRequest = { activeQuizzesShortcutLesson.value = null },
                title = { Text("Quizzes: ${lesson.title ?: "Lesson"}") },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The main quiz card appears only for a non-null, non-empty quizId, which
                        // is passed to the quiz destination under the key "quizId".
                        if (!lesson.quizId.isNullOrEmpty()) {
                            Card(
                                onClick = {
                                    activeQuizzesShortcutLesson.value = null
                                    findNavController().navigate(R.id.nav_quiz, Bundle().apply { putString("quizId", lesson.quizId) })
                                },
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFF1E293B)),
                                content = Labels.lambda_mainLessonQuizCard
                            )
                        }
                        // Each checkpoint with quizzes opens on its own page, in display order.
                        lesson.checkpoints.orEmpty().filter { !it.quizzes.isNullOrEmpty() }.sortedWith(SkillsDisplayOrderComparator()).forEach { checkpoint ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The weight lets the title take all width left beside the Start
                                // button, so long titles wrap instead of pushing the button out.
                                Text(checkpoint.title ?: "Checkpoint", modifier = Modifier.weight(1f).padding(end = 8.dp), color = dravilinMuted, fontSize = 13.sp)
                                Button(
                                    onClick = {
                                        activeQuizzesShortcutLesson.value = null
                                        findNavController().navigate(
                                            R.id.nav_checkpoint_detail,
                                            Bundle().apply {
                                                // The checkpoint screen receives both ids, because a
                                                // checkpoint is opened within its lesson.
                                                putString("lessonId", lesson.id)
                                                putString("checkpointId", checkpoint.id)
                                            }
                                        )
                                    },
                                    colors = tabColors(true),
                                    content = Labels.lambda_startButtonText
                                )
                            }
                        }
                    }
                },
                confirmButton = {
                    TextButton(onClick = { activeQuizzesShortcutLesson.value = null }, content = Labels.lambda_closeButtonText)
                }
            )
        }
    }

    /**
     * Selected buttons use the app orange and others a slate grey. It is also reused for single
     * primary buttons by passing true.
     */
    @androidx.compose.runtime.Composable
    private fun tabColors(selected: Boolean) =
        ButtonDefaults.buttonColors(containerColor = if (selected) dravilinOrange else Color(0xFF64748B))
}

/**
 * Five questions, each with four options scored 1 to 4 from first to last, so a full set of
 * answers totals between 5 and 20.
 */
internal fun skillTestQuestions(): List<SkillQuestion> = listOf(
    SkillQuestion("When distracted, I can return to focus quickly.", listOf(SkillOption("Rarely", 1), SkillOption("Sometimes", 2), SkillOption("Often", 3), SkillOption("Almost always", 4))),
    SkillQuestion("I remember new ideas using a clear system.", listOf(SkillOption("No system", 1), SkillOption("Basic notes", 2), SkillOption("Associations", 3), SkillOption("Memory palace", 4))),
    SkillQuestion("I explain ideas without manipulating others.", listOf(SkillOption("Needs work", 1), SkillOption("Trying", 2), SkillOption("Usually", 3), SkillOption("Consistently", 4))),
    SkillQuestion("I can solve a hard problem step by step.", listOf(SkillOption("Rarely", 1), SkillOption("With help", 2), SkillOption("Often", 3), SkillOption("Very reliably", 4))),
    SkillQuestion("I check whether a skill should be used ethically.", listOf(SkillOption("Rarely", 1), SkillOption("Sometimes", 2), SkillOption("Often", 3), SkillOption("Always", 4)))
)

/**
 * Thresholds are tested from the top and the first match wins: 20 to 17 is advanced, 16 to 12
 * strong, 11 to 8 practice, and 7 down to the minimum of 5 falls to the last band.
 */
internal fun skillBand(score: Int): String = when {
    score >= 17 -> "Advanced readiness"
    score >= 12 -> "Strong foundation"
    score >= 8 -> "Practice foundation skills"
    else -> "Start with focus and self-awareness"
}
