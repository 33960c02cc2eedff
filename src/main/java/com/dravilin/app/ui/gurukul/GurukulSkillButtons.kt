/*
 * Draws a skill's action buttons in a centered column: an Open button when the skill has a linked
 * lesson id, and an Explore Quiz button when its linked lesson has any quiz. Each button's click
 * is an action object that checks the lock rules and then either navigates or writes to the shared
 * dialog states passed in here.
 */
package com.dravilin.app.ui.gurukul

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.SkillNode

@Composable
internal fun GurukulSkillButtons(
    node: SkillNode,
    fragment: GurukulFragment,
    showLockDialog: MutableState<SkillNode?>,
    activeQuizzesShortcutLesson: MutableState<Lesson?>,
) {
    // Column of action buttons for the skill
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // "Open" button, shown only when the skill links to a lesson
        if (!node.linkedLessonId.isNullOrEmpty()) {
            Button(
                onClick = remember(node, fragment) {
                    GurukulSkillOpenAction(node, fragment, showLockDialog)
                },
                modifier = Modifier.width(90.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF16A34A)
                )
            ) {
                Text("Open", fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }

        // Quiz shortcut button
        val quizId = node.linkedLesson?.quizId
        // True if at least one checkpoint has a non-empty quiz list; a missing lesson or missing
        // checkpoints give false.
        val hasCheckpointQuiz = node.linkedLesson?.checkpoints.orEmpty().any { !it.quizzes.isNullOrEmpty() }
        // The two buttons are decided separately: a lesson with a null quizId but one checkpoint
        // holding two quizzes shows Explore Quiz, even when linkedLessonId is empty and Open is
        // hidden.
        if (!quizId.isNullOrEmpty() || hasCheckpointQuiz) {
            Button(
                onClick = remember(node, fragment) {
                    GurukulSkillQuizAction(node, fragment, showLockDialog, activeQuizzesShortcutLesson)
                },
                modifier = Modifier.width(90.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFEAB308)
                )
            ) {
                Text("Explore\nQuiz", fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, lineHeight = 13.sp)
            }
        }
    }
}
