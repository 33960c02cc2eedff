/*
 * Builds a Compose screen inside a fragment that shows the learner's profile metrics, the weekly
 * scholar contenders and a skill tree grouped by brain area, and turns a tap on a skill into a
 * lesson quiz hub or an explanation of why it is locked. All screen state is created once in
 * setContent as mutableStateOf holders. The holders themselves, not only their values, go to
 * GurukulLoader, GurukulSkillButtons and sendMoralityGate, so those helpers can write results back
 * and trigger recomposition. Loading starts once through LaunchedEffect. After that, a locked tap
 * fills lockedSkill to open a gate or streak dialog, and an unlocked tap fills selectedLesson to
 * open a dialog that navigates with Bundle arguments.
 */
package com.dravilin.app.ui.gurukul

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.models.GurukulProfile
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.network.models.WeeklyScholarsResponse
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.safeText
import com.dravilin.app.ui.skills.SkillsTierComparator
import com.dravilin.app.ui.skills.SkillsTierThenTitleComparator
import kotlinx.coroutines.launch

/**
 * The fragment has no XML layout. onCreateView returns a ComposeView built on the fragment's
 * context, and the whole UI is composed inside it.
 */
class GurukulFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            // This scope is tied to the composition, so a gate submission launched in it is
            // cancelled if the composition leaves the screen. The gate submit is the only place it
            // is used.
            val scope = rememberCoroutineScope()
            // This state lives in remember, so it survives recomposition but not recreation of the
            // fragment's view.
            // The loader, the gate submit and the skill actions take the states themselves.
            val profileState = remember { mutableStateOf<GurukulProfile?>(null) }
            val scholarsState = remember { mutableStateOf<WeeklyScholarsResponse?>(null) }
            // Skills start as an empty list rather than null. Because the tree later reads
            // skills.orEmpty(), both null and empty hide the skill tree section.
            val skillsState = remember { mutableStateOf<List<SkillNode>?>(emptyList()) }
            val loadingState = remember { mutableStateOf(true) }
            val errorState = remember { mutableStateOf<String?>(null) }
            val gateBusyState = remember { mutableStateOf(false) }
            val lockedSkillState = remember { mutableStateOf<SkillNode?>(null) }
            val selectedLessonState = remember { mutableStateOf<Lesson?>(null) }
            // Reading these delegated values inside the composable subscribes it, so any helper
            // that writes a holder causes this content to recompose.
            val profile by profileState
            val scholars by scholarsState
            val skills by skillsState
            val loading by loadingState
            val errorText by errorState
            var completingId by remember { mutableStateOf<String?>(null) }
            val gateBusy by gateBusyState
            // The var delegates let the click lambdas below assign lockedSkill and selectedLesson
            // directly. The same holders also go unwrapped to GurukulSkillButtons, so both paths
            // open the same dialogs.
            var lockedSkill by lockedSkillState
            var selectedLesson by selectedLessonState

            // Keying on Unit runs the load once per entry into composition, not on every
            // recomposition. A recreated view creates fresh holders and loads again.
            LaunchedEffect(Unit) {
                GurukulLoader(loadingState, profileState, scholarsState, skillsState, errorState).load()
            }

            // The profile is copied into a local val once per composition. brain and ritual stay
            // null until a profile arrives, so the metrics fall back to 0 while loading.
            val p = profile
            val brain = p?.brainProfile
            val ritual = p?.dailyRitual

            DravilinLazyScreen(
                title = "Gurukul",
                subtitle = "Daily discipline, skill gates, moral checks, and weekly scholar tracking.",
                isLoading = loading,
                error = errorText
            ) {
                item {
                    MetricRow(
                        listOf(
                            "EQ" to "${brain?.eqScore ?: 0}",
                            "Streak" to "${ritual?.currentStreak ?: 0}",
                            "Coins" to "${brain?.coinBalance ?: 0}"
                        )
                    )
                }
                item {
                    // The body is three lines. IQ unlocked prints false whenever journeys is
                    // missing, and the third line falls back to a fixed hint when the profile has
                    // no requirement text.
                    InfoCard(
                        title = safeText(brain?.title, "Seeker"),
                        body = "Mode: ${safeText(brain?.currentMode, "Lost Mode")}\nIQ unlocked: ${profile?.journeys?.iqJourneyUnlocked ?: false}\n${safeText(profile?.journeys?.lostModeRequirement, "Build EQ score and daily streak.")}",
                        accent = Color(0xFF7C3AED)
                    )
                }
                item {
                    InfoCard(
                        title = "Weekly Scholars",
                        body = scholars?.contenders?.take(5)?.joinToString("\n") {
                            "${safeText(it.username, "Learner")} - ${it.weeklyXP} XP, ${it.currentStreak}d streak"
                        } ?: "No contenders loaded yet.",
                        accent = Color(0xFFF59E0B)
                    )
                }
                // Only the exact string "survival" is excluded. A node with a null skillType or a
                // differently cased value stays in the tree.
                val filteredSkills = skills.orEmpty().filter { it.skillType != "survival" }
                if (filteredSkills.isNotEmpty()) {
                    item {
                        Text(
                            text = "Cognitive Brain Skill Tree",
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp,
                            modifier = Modifier.padding(top = 12.dp)
                        )
                    }
                    
                    // groupBy keeps areas in the order each one is first seen in the list. Nodes
                    // whose brainArea falls back through safeText all share the "General Skills"
                    // section.
                    val groupedSkills = filteredSkills.groupBy { safeText(it.brainArea, "General Skills") }
                    // Each area adds one header item, followed by one lazy item per node in that
                    // area.
                    groupedSkills.forEach { (area, nodes) ->
                        item {
                            Spacer(Modifier.height(12.dp))
                            Text(
                                text = "📁 $area",
                                modifier = Modifier.padding(vertical = 4.dp),
                                color = Color(0xFF8B5CF6),
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // Order is by tier, then title. The sort is stable, so full ties keep the
                        // order received.
                        items(
                            nodes.sortedWith(SkillsTierThenTitleComparator(SkillsTierComparator()))
                        ) { node ->
                            val lesson = node.linkedLesson
                            // A skill counts as locked only when it has a linked lesson and at
                            // least one requirement is unmet. The comparisons are strict, so
                            // meeting a value exactly is enough. For example, EQ 50 against 50
                            // with a 5/5 streak is unlocked, while a 4/5 streak is locked.
                            val locked = lesson != null &&
                                (node.userEqXp < lesson.requiredEqXp || node.userStreak < lesson.requiredStreak)
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 4.dp)
                                    .clickable {
                                        // The branches are checked in order: no lesson shows a
                                        // toast, a locked skill opens the lock dialog, and
                                        // anything else opens the quiz hub. A skill without a
                                        // lesson is never treated as locked.
                                        when {
                                            lesson == null -> Toast.makeText(
                                                this@GurukulFragment.requireContext(),
                                                "No lesson linked to this skill yet.",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            locked -> lockedSkill = node
                                            else -> selectedLesson = lesson
                                        }
                                    },
                                colors = CardDefaults.cardColors(containerColor = Color(0x1AFFFFFF)),
                                border = BorderStroke(1.dp, Color(0x33FFFFFF))
                            ) {
                                Row(
                                    modifier = Modifier.padding(12.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = safeText(node.title, "Skill"),
                                        color = Color.White,
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.weight(1f)
                                    )
                                    // The icon mirrors the locked flag. A node without a lesson
                                    // therefore shows ▶, even though tapping it only shows the
                                    // toast.
                                    Text(text = if (locked) "🔒" else "▶", fontSize = 13.sp)
                                    // The row's action buttons get the fragment and the two dialog
                                    // holders, so they can open the lock dialog or the quiz hub
                                    // without going through the card click.
                                    GurukulSkillButtons(node, this@GurukulFragment, lockedSkillState, selectedLessonState)
                                }
                            }
                        }
                    }
                }
            }

            // Below the EQ requirement the morality gate is shown, otherwise the streak requirement
            if (lockedSkill != null) {
                // The delegated value is read once into a local val so both branches work on the
                // same node. The `!!` follows the null check just above.
                val node = lockedSkill!!
                // With no linked lesson both requirements count as 0, so eqOk is true and the
                // streak dialog is chosen. For example, EQ 30 against 50 required shows the gate,
                // while EQ 60 against 50 with a 2/5 streak shows the streak dialog.
                val reqEq = node.linkedLesson?.requiredEqXp ?: 0
                val reqStreak = node.linkedLesson?.requiredStreak ?: 0
                // This uses >=, matching the strict < in the card's lock test, so the same EQ
                // values decide both the card state and which dialog appears here.
                val eqOk = node.userEqXp >= reqEq

                if (!eqOk) {
                    // Short of EQ, the node asks for the morality gate. sendMoralityGate clears
                    // lockedSkill once an answer arrives, which closes the dialog, and reloads
                    // the tree after a pass.
                    MoralityGateDialog(
                        node = node,
                        isSubmitting = gateBusy,
                        onDismiss = { lockedSkill = null },
                        onSubmit = { request ->
                            scope.launch {
                                // The ComposeView (this@apply) and every state holder are passed
                                // along, so the submission can update the busy flag, close the
                                // dialog and reload the whole screen through the same holders the
                                // loader uses.
                                sendMoralityGate(request, this@GurukulFragment, this@apply, gateBusyState, lockedSkillState, loadingState, profileState, scholarsState, skillsState, errorState)
                            }
                        }
                    )
                } else {
                    // Dismissing by back press or an outside tap clears lockedSkill, which removes
                    // this whole dialog on the next recomposition.
                    Dialog(onDismissRequest = { lockedSkill = null }) {
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color(0xFF202124))
                        ) {
                            Column(
                                modifier = Modifier.fillMaxWidth().padding(20.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = "🔒 Lesson Locked",
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 18.sp
                                )
                                Spacer(modifier = Modifier.height(12.dp))
                                Text(
                                    text = "To start this lesson, you must meet the following requirements:",
                                    color = Color.Gray,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Normal
                                )
                                Spacer(modifier = Modifier.height(16.dp))

                                // Streak Progress status
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Column {
                                        Text("Daily Checkup Streak", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                                        // reqStreak is 0 when the node has no linked lesson, so
                                        // the line then reads "Current: n / 0 days".
                                        Text("Current: ${node.userStreak} / $reqStreak days", color = Color.Gray, fontSize = 12.sp)
                                    }
                                    // The mark compares the same values shown above, so ✅ appears
                                    // as soon as the current streak reaches the required count.
                                    Text(
                                        text = if (node.userStreak >= reqStreak) "✅" else "❌",
                                        fontSize = 18.sp
                                    )
                                }

                                Spacer(modifier = Modifier.height(20.dp))
                                // The button only closes the dialog and does not navigate. The
                                // label points the learner at the daily routine to build the
                                // streak.
                                Button(
                                    onClick = { lockedSkill = null },
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A))
                                ) {
                                    Text("Go and do daily routine", color = Color.White, fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                }
            }

            // Quiz hub for the selected lesson
            selectedLesson?.let { hub ->
                AlertDialog(
                    onDismissRequest = { selectedLesson = null },
                    containerColor = Color(0xFF202124),
                    title = { Text("Quizzes for ${hub.title}", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp) },
                    text = {
                        Column {
                            Text("Select a quiz to test your knowledge:", color = Color.Gray, fontSize = 14.sp)
                            Spacer(modifier = Modifier.height(12.dp))

                            // Lesson quiz link
                            if (!hub.quizId.isNullOrEmpty()) {
                                // The card appears only for a non-empty quizId. On click it clears
                                // selectedLesson first, so the hub is gone before the quiz
                                // destination is pushed.
                                Card(
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable {
                                        selectedLesson = null
                                        val bundle = Bundle().apply {
                                            // The quiz destination receives only the lesson's
                                            // quizId, under the key "quizId".
                                            putString("quizId", hub.quizId)
                                        }
                                        this@GurukulFragment.findNavController().navigate(R.id.nav_quiz, bundle)
                                    },
                                    colors = CardDefaults.cardColors(containerColor = Color(0x1AFFFFFF)),
                                    border = BorderStroke(1.dp, Color(0x33FFFFFF))
                                ) {
                                    Column(modifier = Modifier.padding(12.dp)) {
                                        Text("📖 Exam: Complete Lesson Quiz", color = Color(0xFF38BDF8), fontWeight = FontWeight.Bold, fontSize = 13.sp)
                                    }
                                }
                            }

                            // Checkpoint quizzes open the checkpoint detail page
                            val cps = hub.checkpoints ?: emptyList()
                            // Checkpoints with no quizzes are dropped, and the rest are sorted
                            // ascending by displayOrder. The sort is stable, so checkpoints with
                            // equal displayOrder keep their received order.
                            cps.filter { !it.quizzes.isNullOrEmpty() }
                                .sortedBy { it.displayOrder }
                                .forEach { cd ->
                                    val quiz = cd.quizzes?.firstOrNull()
                                    Card(
                                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable {
                                            selectedLesson = null
                                            val bundle = Bundle().apply {
                                                putString("lessonId", hub.id)
                                                putString("checkpointId", cd.id)
                                            }
                                            // Like the lesson quiz card, this card clears
                                            // selectedLesson before navigating, so the hub does
                                            // not stay open over the checkpoint page.
                                            this@GurukulFragment.findNavController().navigate(R.id.nav_checkpoint_detail, bundle)
                                        },
                                        colors = CardDefaults.cardColors(containerColor = Color(0x1AFFFFFF)),
                                        border = BorderStroke(1.dp, Color(0x33FFFFFF))
                                    ) {
                                        Row(
                                            modifier = Modifier.padding(12.dp),
                                            verticalAlignment = Alignment.CenterVertically,
                                            horizontalArrangement = Arrangement.SpaceBetween
                                        ) {
                                            Column(modifier = Modifier.weight(1f)) {
                                                // The CP number shown is displayOrder itself, not
                                                // the card's position. With orders 2 and 5, the
                                                // cards read CP 2 and CP 5.
                                                Text("CP ${cd.displayOrder}: ${cd.title}", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                                                Text("Quiz: ${quiz?.title}", color = Color.Gray, fontSize = 11.sp)
                                            }
                                            Text("Start ▶", color = Color(0xFFF59E0B), fontWeight = FontWeight.Bold, fontSize = 12.sp)
                                        }
                                    }
                                }
                        }
                    },
                    confirmButton = {
                        androidx.compose.material3.Button(
                            onClick = { selectedLesson = null }
                        ) {
                            // Close only clears selectedLesson. Nothing is loaded or navigated,
                            // and the skill tree stays as it was.
                            Text("Close", color = Color.White, fontWeight = FontWeight.Bold)
                        }
                    }
                )
            }
        }
    }
}
