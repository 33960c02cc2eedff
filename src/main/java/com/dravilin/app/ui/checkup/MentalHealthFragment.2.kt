package com.dravilin.app.ui.checkup

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinMuted

/**
 * List order sets the question numbering.
 */
internal fun checkupQuestions(): List<String> = listOf(
    "Do you feel hopeless or worthless often?",
    "Do you think about giving up or harming yourself?",
    "Do you experience panic or extreme anger?",
    "Do you struggle to get out of bed or function?",
    "Do you find it hard to understand what you want?",
    "Do you feel mentally foggy or blank?",
    "Do you jump between plans without finishing?",
    "Do decisions overwhelm you?",
    "Do you overthink often?",
    "Do you feel tired even after resting?",
    "Do you struggle to focus for 10 minutes?",
    "Do you feel anxious without reason?"
)

/**
 * The Int in each pair is both the score summed into the total and the value passed to onSelect.
 */
private fun checkupOptions(): List<Pair<String, Int>> =
    listOf("Never" to 0, "Sometimes" to 1, "Often" to 2, "Always" to 3)

// Converts a raw score (0..36, higher is worse) into a 0..100 wellness percentage and a state label.
internal fun mapScoreToState(score: Int): Pair<Int, String> {
    // 36 is the highest possible total: 12 questions times the top option value of 3. Changing the
    // question list or option values means this must change too.
    val maxScore = 36.0
    // Inverts and scales the score, with higher meaning better. For example, 9 gives (1 - 0.25) *
    // 100 = 75, and 1 gives 97.2, truncated to 97. Scores outside 0..36 are clamped to 0..100.
    val raw = ((1.0 - (score.toDouble() / maxScore)) * 100).toInt().coerceIn(0, 100)
    // Bands are checked in ascending order and the first match wins. Negative scores fall into the
    // first band, and anything above 28 falls into the last.
    val state = when {
        score <= 6 -> "God Mode \u2022 Stable"
        score <= 10 -> "Balanced \u2022 Calm"
        score <= 16 -> "Awareness \u2022 Learning"
        score <= 22 -> "Seeker \u2022 Struggling"
        score <= 28 -> "Storm \u2022 Vulnerable"
        else -> "Lost \u2022 Needs Help"
    }
    return raw to state
}

/**
 * Matches on parts of the labels from mapScoreToState, so renaming a label there changes which
 * advice is shown here. Any unmatched string, including an empty one, gets the most urgent advice.
 */
internal fun getAdviceForState(state: String): String = when {
    state.contains("God Mode") || state.contains("Stable") || state.contains("Calm") || state.contains("Balanced") ->
        "Great \u2014 you show strong emotional resilience. Keep up the good work. Focus on consistent check-ins and short mindfulness logs."
    state.contains("Awareness") || state.contains("Learning") ->
        "You are highly aware and learning. Focus on regular focus practice, cognitive training, and stress exposure exercises."
    state.contains("Seeker") || state.contains("Struggling") ->
        "You are currently facing some daily stress loops. Try structured habits: box breathing, journaling, and talking with a peer expert."
    state.contains("Storm") || state.contains("Vulnerable") ->
        "Moderate to high emotional storms detected. Grounding techniques and talking to one of our listed experts is recommended."
    else ->
        "Your responses indicate deep distress and fatigue. We highly recommend connecting with an expert immediately on our Experts page."
}

@Composable
private fun SubScoreCard(title: String, value: Int, color: Color, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
        border = BorderStroke(1.dp, dravilinBorder)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(title, color = dravilinMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(
                "$value/12",
                color = color,
                fontWeight = FontWeight.ExtraBold,
                fontSize = 18.sp
            )
        }
    }
}

@Composable
internal fun MentalQuestionCard(
    number: Int,
    question: String,
    selectedValue: Int?,
    onSelect: (Int) -> Unit
) {
        Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        border = BorderStroke(if (selectedValue != null) 2.dp else 1.dp, Color(if (selectedValue != null) 0xFF2563EB else 0xFFE2E8F0))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("$number. $question", fontWeight = FontWeight.Bold, color = Color(0xFF0F172A))
            checkupOptions().forEach { option ->
                val selected = selectedValue == option.second
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(option.second) }
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(selected = selected, onClick = { onSelect(option.second) })
                    Text(
                        option.first,
                        color = Color(if (selected) 0xFF2563EB else 0xFF475569),
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
                    )
                }
            }
        }
    }
}
