package com.dravilin.app.ui.dailyquiz

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.network.models.DailyQuizStatus
import com.dravilin.app.network.models.QuizQuestion
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.ui.common.safeText

/** Quiz hub section selector. */
@Composable
private fun QuizHubSectionTabs(selected: String, onSelected: (String) -> Unit) {
    // The first value of each pair is the key given to onSelected and compared with selected. The
    // second is only display text. A selected value matching no key highlights no tab.
    val tabs = listOf("today" to "Today", "age" to "By Age", "perspective" to "Perspective")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        tabs.forEach { (key, label) ->
            val active = selected == key
            // weight(1f) gives the three tabs equal widths. maxLines = 1 keeps them the same
            // height.
            Button(
                onClick = { onSelected(key) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (active) Color(0xFF7C3AED) else dravilinCardBg,
                    contentColor = if (active) Color.White else dravilinText,
                ),
            ) {
                Text(label, fontSize = 11.sp, maxLines = 1)
            }
        }
    }
}

/** Age group chips in a horizontal row. */
@Composable
private fun AgeGroupFilterChips(selected: String, onSelected: (String) -> Unit) {
    // Values use a plain hyphen while labels use an en dash. Callers must pass and compare the
    // value, such as "5-10", never the label.
    val groups = listOf(
        "all" to "All",
        "5-10" to "5–10",
        "11-17" to "11–17",
        "18-25" to "18–25",
        "26-40" to "26–40",
        "41-60" to "41–60",
        "60+" to "60+",
    )
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The chip is highlighted by exact string match with selected. "all" is just another value
        // here, with no special handling.
        items(groups) { (value, label) ->
            val active = selected == value
            Box(
                modifier = Modifier
                    .background(if (active) Color(0xFF7C3AED) else dravilinCardBg, RoundedCornerShape(999.dp))
                    .clickable { onSelected(value) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                Text(label, color = if (active) Color.White else dravilinText, fontSize = 12.sp, maxLines = 1)
            }
        }
    }
}

@Composable
private fun QuizHubSectionHeader(title: String, subtitle: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 14.dp, bottom = 4.dp),
    ) {
        Text(title, color = dravilinText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = dravilinMuted, fontSize = 13.sp)
    }
}

@Composable
private fun QuizHubStatusCard(
    status: DailyQuizStatus,
    onTake: () -> Unit,
) {
    val quiz = status.quiz
    // True only when a quiz exists and its type starts with "devil_". A missing quiz or a null
    // type counts as a daily quiz.
    val isDevil = quiz?.quizType?.startsWith("devil_") == true
    // Builds the secondary line of the subtitle. Either devil branch can return an empty string,
    // and the subtitle then leaves the line out.
    val eyebrow = when (quiz?.quizType) {
        "devil_age" -> buildString {
            // The age range appears only when both bounds are present, because one bound alone
            // gives no range. With ages 11 and 17 and category "Ethics" the line reads "Ages 11-17
            // • Ethics".
            val ages = if (quiz.minAge != null && quiz.maxAge != null) "Ages ${quiz.minAge}-${quiz.maxAge}" else null
            append(listOfNotNull(ages, quiz.scenarioCategory).joinToString(" • "))
        }
        "devil_perspective" -> buildString {
            // A null role is dropped, so a quiz with only a category shows just that category.
            val role = quiz.perspectiveRole?.let { "Perspective: $it" }
            append(listOfNotNull(role, quiz.scenarioCategory).joinToString(" • "))
        }
        else -> safeText(quiz?.quizType, "daily").replace('_', ' ').uppercase()
    }
    // An eyebrow line is added only when it is not blank. The reward always ends the text and
    // falls back to 0 when the quiz or its coins are null. For example: "Quick growth quiz.\nAges
    // 11-17 • Ethics • Reward 5 coins". For the accent, completed is checked first, so a finished
    // devil quiz shows green, not purple.
    InfoCard(
        title = safeText(quiz?.title, if (isDevil) "Devil challenge" else "Daily quiz"),
        subtitle = safeText(quiz?.description, "Quick growth quiz.") +
            (if (eyebrow.isNotBlank()) "\n$eyebrow" else "") +
            " • Reward ${quiz?.rewardCoins ?: 0} coins",
        accent = if (status.completed) Color(0xFF16A34A) else if (isDevil) Color(0xFF7C3AED) else Color(0xFF2563EB),
    ) {
        // Disabled once completed, so onTake cannot fire for a finished quiz.
        Button(onClick = onTake, enabled = !status.completed) {
            Text(if (status.completed) "Done" else "Take")
        }
    }
}

@Composable
fun QuestionItem(
    question: QuizQuestion,
    selectedOptionId: String?,
    onOptionSelected: (String) -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
        border = BorderStroke(1.dp, dravilinBorder)
    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            Text(
                text = safeText(question.questionText, "Question"),
                color = dravilinText,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Each option is a card. Selection is decided only by comparing its id with
            // selectedOptionId.
            question.options.forEach { option ->
                val isSelected = selectedOptionId == option.id
                // padding comes before clickable, so the 4 dp vertical gap between options is
                // outside the tap target. An option with a null id ignores taps.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .clickable { option.id?.let(onOptionSelected) },
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (isSelected) Color(0xFF1E3A8A) else Color.Transparent
                    ),
                    border = BorderStroke(1.dp, if (isSelected) Color(0xFF3B82F6) else dravilinBorder)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // Custom Radio UI
                        Box(
                            modifier = Modifier
                                .size(20.dp)
                                .background(if (isSelected) Color(0xFF3B82F6) else Color.Transparent, RoundedCornerShape(999.dp))
                                .border(2.dp, if (isSelected) Color(0xFF3B82F6) else dravilinMuted, RoundedCornerShape(999.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            // The white inner dot marks the selected state. Unselected options
                            // show only the outlined ring.
                            if (isSelected) {
                                Box(modifier = Modifier.size(8.dp).background(Color.White, RoundedCornerShape(999.dp)))
                            }
                        }
                        
                        Spacer(modifier = Modifier.width(12.dp))
                        
                        Text(
                            text = safeText(option.optionText, "Option"),
                            color = if (isSelected) Color.White else dravilinText,
                            fontSize = 14.sp,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                            lineHeight = 20.sp
                        )
                    }
                }
            }
        }
    }
}

/** Devil Quiz Hub hero card (padding 16, margin-bottom 4). */
@Composable
private fun DevilQuizHeroCard(
    totalQuizzes: Int,
    completedCount: Int,
) {
    // One shape serves both background and border so the gradient fill and outline share the same
    // corners.
    val shape = RoundedCornerShape(16.dp)
    // The bottom padding comes before background and border, so the 4 dp gap sits outside the
    // card. The final 16 dp padding is the inner spacing.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp)
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(Color(0xFF1A0A2E), Color(0xFF0D1117)),
                ),
                shape = shape,
            )
            .border(
                width = 1.dp,
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color(0xFF7C3AED),
                        Color(0xFF4C1D95),
                        Color(0xFF7C3AED),
                    ),
                ),
                shape = shape,
            )
            .padding(16.dp),
    ) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column {
                    Text(
                        text = "🔥 Devil Quiz Hub",
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    // Line breaks are hard-coded, so the wrapping stays fixed whatever the width.
                    Text(
                        text = "Choose today’s training or enter\nan age-based and perspective-based\nDevil challenge.",
                        color = Color(0xFFA78BFA),
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
                // The radial gradient fades to the same purple at zero alpha, giving a glow with
                // no hard edge.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(
                            brush = Brush.radialGradient(
                                colors = listOf(Color(0xFF7C3AED), Color(0x007C3AED)),
                            ),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("😈", fontSize = 28.sp)
                }
            }

            Spacer(Modifier.height(14.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF150824), RoundedCornerShape(10.dp))
                    .border(1.dp, Color(0xFF2D1B4E), RoundedCornerShape(10.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // Counts are shown exactly as passed. Nothing here limits completedCount to
                // totalQuizzes or rejects negatives.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        totalQuizzes.toString(),
                        color = Color(0xFFA78BFA),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text("Quizzes", color = Color(0xFF6B7280), fontSize = 11.sp)
                }
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(36.dp)
                        .background(Color(0xFF2D1B4E)),
                )
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        completedCount.toString(),
                        color = Color(0xFF10B981),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text("Completed", color = Color(0xFF6B7280), fontSize = 11.sp)
                }
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(36.dp)
                        .background(Color(0xFF2D1B4E)),
                )
                // This column is fixed text that does not depend on any parameter.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        "Coins & XP",
                        color = Color(0xFFFBBF24),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text("Reward", color = Color(0xFF6B7280), fontSize = 11.sp)
                }
            }
        }
    }
}
