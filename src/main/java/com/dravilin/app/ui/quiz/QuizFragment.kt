/*
 * Runs a twelve-question self check-up inside a fragment. QuizScreen keeps one answer slot per
 * question. QuizBlockCard maps each section's local question positions onto those slots, and
 * QuestionRow writes a chosen value from 0 to 3 back into the shared list. Once every slot is
 * filled, the button sums the answers and ResultScreen replaces the quiz. It takes a label,
 * message and colour from mapScoreToState and a follow-up destination from routeDestination.
 * Navigation leaves through the onNavigate callback that QuizFragment supplies, which passes
 * destination ids to the fragment's NavController.
 */
package com.dravilin.app.ui.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.R

/**
 * Hosts QuizScreen inside a ComposeView and lets it navigate through this fragment's
 * NavController.
 */
class QuizFragment : Fragment() {

    /**
     * Returns a new ComposeView each time the view is created, so the answers QuizScreen remembers
     * live only as long as that view's composition.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    // Keyed on the fragment so the same lambda is reused across recompositions;
                    // findNavController is looked up only when a destination is actually chosen.
                    val navigate = remember(this@QuizFragment) {
                        { destinationId: Int ->
                            findNavController().navigate(destinationId)
                        }
                    }

                    QuizScreen(onNavigate = navigate)
                }
            }
        }
    }
}

/**
 * Three sections of four questions each, twelve in total. Indices are assigned in list order, so
 * this total must match the 12-slot answers list and the "/ 12" and "/ 36" texts.
 */
private val quizBlocks = listOf(
    QuizBlock(
        emoji = "⚠️",
        title = "Risk Indicators",
        subtitle = "These identify immediate safety or severe functional impairment.",
        questions = listOf(
            "Do you feel hopeless or worthless often?",
            "Do you think about giving up or harming yourself?",
            "Do you experience panic or extreme anger?",
            "Do you struggle to get out of bed or function?"
        )
    ),
    QuizBlock(
        emoji = "🧭",
        title = "Lost / Confusion",
        subtitle = "These measure clarity of purpose and cognitive control.",
        questions = listOf(
            "Do you find it hard to understand what you want?",
            "Do you feel mentally foggy or blank?",
            "Do you jump between plans without finishing?",
            "Do decisions overwhelm you?"
        )
    ),
    QuizBlock(
        emoji = "🌩️",
        title = "Stress & Overthinking",
        subtitle = "These capture chronic stress, fatigue, and attention.",
        questions = listOf(
            "Do you overthink often?",
            "Do you feel tired even after resting?",
            "Do you struggle to focus for 10 minutes?",
            "Do you feel anxious without reason?"
        )
    )
)

/**
 * Label and score pairs shown for every question. The top value 3 times 12 questions gives the 36
 * that ResultScreen uses as its maximum.
 */
private val answerOptions = listOf(
    "Never" to 0,
    "Sometimes" to 1,
    "Often" to 2,
    "Always" to 3
)

/**
 * Owns the quiz state and switches between the questionnaire and the result view. Each chip tap
 * updates answers, which recomposes the progress badge and re-evaluates whether the check button
 * is enabled.
 */
@Composable
fun QuizScreen(
    onNavigate: (Int) -> Unit
) {
    // One slot per question, with -1 meaning unanswered. It is a snapshot list, so writes coming
    // from QuestionRow trigger recomposition here.
    val answers = remember { mutableStateListOf(*Array(12) { -1 }) }
    var showResult by remember { mutableStateOf(false) }
    // Set only by the check button, together with showResult, so ResultScreen always receives the
    // sum of a complete answer set.
    var score by remember { mutableIntStateOf(0) }
    val scrollState = rememberScrollState()

    // Once shown, the result replaces the quiz for the rest of this composition; nothing here sets
    // showResult back to false.
    if (showResult) {
        ResultScreen(score = score, onNavigate = onNavigate)
        return
    }

    val bgColor = Color(0xFF121212)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bgColor)
            .verticalScroll(scrollState)
            .padding(16.dp)
    ) {
        // Header
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    "Your Mental State Check-Up",
                    color = Color(0xFFF39C12),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    "Answer 12 quick questions to understand your emotional state.\nThis is not a medical diagnosis — just guidance.",
                    color = Color(0xFFE9EDF1),
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp
                )
                Spacer(Modifier.height(12.dp))
                // Progress badge
                val answered = answers.count { it >= 0 }
                // The count above treats any non-negative slot as answered, so choosing "Never"
                // (0) still advances the progress badge.
                Surface(
                    shape = RoundedCornerShape(999.dp),
                    color = Color(0x14FFFFFF),
                    modifier = Modifier.padding(horizontal = 8.dp)
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            "Progress: $answered / 12",
                            color = Color.White,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(8.dp))

        // Quiz blocks
        var questionIndex = 0
        // questionIndex is a running offset: the blocks get start indices 0, 4 and 8, so each card
        // writes only into its own four slots of answers.
        quizBlocks.forEach { block ->
            val startIdx = questionIndex
            QuizBlockCard(
                block = block,
                questionStartIndex = startIdx,
                answers = answers
            )
            questionIndex += block.questions.size
            Spacer(Modifier.height(16.dp))
        }

        // Check button
        val allAnswered = answers.all { it >= 0 }
        // Enabled only when no slot is -1, so answers.sum() never includes the unanswered marker.
        // All "Never" gives 0 and all "Always" gives 36.
        Button(
            onClick = {
                score = answers.sum()
                showResult = true
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            enabled = allAnswered,
            shape = RoundedCornerShape(999.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFE74C3C),
                disabledContainerColor = Color(0x55E74C3C)
            )
        ) {
            Text(
                if (allAnswered) "Check My State" else "Answer all questions to continue",
                fontWeight = FontWeight.Bold,
                fontSize = 15.sp
            )
        }

        Spacer(Modifier.height(32.dp))
    }
}

/**
 * Renders one section and binds its questions to the slots starting at questionStartIndex in the
 * shared answers list. It changes that list directly through QuestionRow's callback.
 */
@Composable
fun QuizBlockCard(
    block: QuizBlock,
    questionStartIndex: Int,
    answers: MutableList<Int>
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0x08FFFFFF)),
        border = androidx.compose.foundation.BorderStroke(1.dp, Color(0x0AFFFFFF))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Title row
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(block.emoji, fontSize = 20.sp)
                Spacer(Modifier.width(8.dp))
                Text(
                    block.title,
                    color = Color(0xFFF39C12),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.height(4.dp))
            Text(
                block.subtitle,
                color = Color(0xFFB0B8C4),
                fontSize = 12.sp,
                lineHeight = 16.sp
            )
            Spacer(Modifier.height(12.dp))

            block.questions.forEachIndexed { qIdx, question ->
                val globalIdx = questionStartIndex + qIdx
                // globalIdx turns the position within the block into the list index. In the second
                // block, qIdx 2 gives 4 + 2 = 6, which is shown to the user as question 7.
                QuestionRow(
                    number = globalIdx + 1,
                    question = question,
                    selected = answers[globalIdx],
                    onSelect = { value -> answers[globalIdx] = value }
                )
                // Dividers go only between questions, so a four-question block draws three.
                if (qIdx < block.questions.size - 1) {
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 10.dp),
                        color = Color(0x12FFFFFF)
                    )
                }
            }
        }
    }
}

/**
 * Shows one question with a chip for each answer option. It holds no state of its own: it reports
 * the tapped value through onSelect and relies on the caller to pass the new value back as
 * selected.
 */
@Composable
fun QuestionRow(
    number: Int,
    question: String,
    selected: Int,
    onSelect: (Int) -> Unit
) {
    Column {
        Text(
            "$number. $question",
            modifier = Modifier.padding(bottom = 8.dp),
            color = Color(0xFFECF0F1),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
        // Scrolls sideways so all four chips stay reachable when they do not fit the screen width.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            answerOptions.forEach { (label, value) ->
                val isSelected = selected == value
                // When selected is -1 no option matches, so an unanswered question shows every
                // chip in the unselected style. Tapping the already chosen chip writes the same
                // value again.
                Surface(
                    modifier = Modifier.clickable { onSelect(value) },
                    shape = RoundedCornerShape(8.dp),
                    color = if (isSelected) Color(0xFFF39C12) else Color(0x08FFFFFF),
                    border = androidx.compose.foundation.BorderStroke(
                        1.dp,
                        if (isSelected) Color(0xFFF39C12) else Color(0x20FFFFFF)
                    )
                ) {
                    Text(
                        label,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                        color = if (isSelected) Color.Black else Color.White,
                        fontSize = 13.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        }
    }
}

/**
 * Maps a total from 0 to 36 to a title, message and accent colour, using inclusive upper bounds
 * checked in ascending order. For example, 17 fails ≤16 and matches ≤22, giving "Seeker •
 * Struggling". Any score above 28 falls to the last band.
 */
fun mapScoreToState(score: Int): Triple<String, String, Color> {
    return when {
        score <= 6 -> Triple(
            "God Mode • Stable",
            "Great emotional resilience! Keep your daily practices and check in occasionally.",
            Color(0xFF27AE60)
        )
        score <= 10 -> Triple(
            "Balanced • Calm",
            "You're stable and calm. Keep building small positive habits each day.",
            Color(0xFF2ECC71)
        )
        score <= 16 -> Triple(
            "Awareness • Learning",
            "You're aware and learning. Focus on micro-practices: 5-min focus, weekly reflection.",
            Color(0xFFF39C12)
        )
        score <= 22 -> Triple(
            "Seeker • Struggling",
            "Facing challenges. Try 30-second breathing, 10-min planning and structured routines.",
            Color(0xFFE67E22)
        )
        score <= 28 -> Triple(
            "Storm • Vulnerable",
            "High stress. Schedule a session with an expert and use grounding exercises now.",
            Color(0xFFE74C3C)
        )
        else -> Triple(
            "Lost • Needs Help",
            "Significant distress detected. Immediate human support is strongly recommended.",
            Color(0xFFC0392B)
        )
    }
}

/**
 * Chooses the main follow-up screen using bands that line up with mapScoreToState. Scores 0–10
 * (the first two states) go to community, 11–22 to games, and 23 or more to experts. For example,
 * 22 routes to games while 23 routes to experts.
 */
fun routeDestination(score: Int): Int {
    return when {
        score > 22 -> R.id.nav_experts      // High distress → experts
        score > 10 -> R.id.nav_games        // Moderate stress → games
        else -> R.id.nav_community           // Good state → community
    }
}

/**
 * Shows the total as a ring and a number, the state text, and a call-to-action button for
 * routeDestination's choice. It also shows fixed Journey and Home shortcuts, and every button
 * reports through onNavigate.
 */
@Composable
fun ResultScreen(
    score: Int,
    onNavigate: (Int) -> Unit
) {
    val (title, message, stateColor) = mapScoreToState(score)
    val destination = routeDestination(score)
    // Fraction of the 36-point maximum used to fill the ring; for example, 18 gives 0.5, a
    // half-filled circle.
    val progressValue = score / 36f

    // Branches on the destination id rather than on the score, so the button text always agrees
    // with where the button navigates.
    val ctaText = when (destination) {
        R.id.nav_experts -> "Talk to an Expert"
        R.id.nav_games -> "Play Stress-Relief Games"
        else -> "Join the Community"
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF121212))
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(32.dp))

        // Circular score display
        Box(contentAlignment = Alignment.Center) {
            // The centred Box layers the score text over the ring, and the ring takes the colour
            // of the state band.
            CircularProgressIndicator(
                progress = { progressValue },
                modifier = Modifier.size(140.dp),
                color = stateColor,
                strokeWidth = 10.dp,
                trackColor = Color(0x20FFFFFF)
            )
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    "$score",
                    color = Color.White,
                    fontSize = 40.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                Text(
                    "/ 36",
                    color = Color(0xFFB0B8C4),
                    fontSize = 14.sp
                )
            }
        }

        Spacer(Modifier.height(24.dp))

        // State title
        Text(
            title,
            color = stateColor,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(12.dp))

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0x14FFFFFF))
        ) {
            Text(
                message,
                modifier = Modifier.padding(16.dp),
                color = Color(0xFFE9EDF1),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )
        }

        Spacer(Modifier.height(32.dp))

        // CTA button
        Button(
            onClick = { onNavigate(destination) },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            shape = RoundedCornerShape(999.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = stateColor
            )
        ) {
            Text(
                "→ $ctaText",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White
            )
        }

        Spacer(Modifier.height(16.dp))

        // Secondary buttons
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The two shortcuts split the row width equally through weight(1f) and go to fixed
            // destinations whatever the score.
            OutlinedButton(
                onClick = { onNavigate(R.id.nav_journey) },
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp),
                shape = RoundedCornerShape(12.dp),
                border = androidx.compose.foundation.BorderStroke(1.dp, Color(0x40FFFFFF)),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White)
            ) {
                Text("Journey", fontWeight = FontWeight.SemiBold)
            }
            OutlinedButton(
                onClick = { onNavigate(R.id.nav_home) },
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp),
                shape = RoundedCornerShape(12.dp),
                border = androidx.compose.foundation.BorderStroke(1.dp, Color(0x40FFFFFF)),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White)
            ) {
                Text("Home", fontWeight = FontWeight.SemiBold)
            }
        }

        Spacer(Modifier.height(32.dp))
    }
}
