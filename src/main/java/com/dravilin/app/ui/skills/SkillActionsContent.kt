/*
 * Shows a centered column of up to two fixed-width buttons for a skill: a green Lesson button when
 * the skill has a linked lesson id, and a yellow Quiz button when its linked lesson has a quiz id
 * or a checkpoint with quizzes. The click handlers are action objects that check the streak and
 * EqXp requirements. When the user qualifies they navigate through the fragment's nav controller;
 * otherwise they write to states the caller owns. showLockDialog receives the skill when it is
 * locked, and activeQuizzesShortcutLesson receives the lesson when a single quiz cannot be opened
 * directly.
 */
package com.dravilin.app.ui.skills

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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.SkillNode

@Composable
fun SkillActionsContent(
    skill: SkillNode,
    fragment: SkillsFragment,
    showLockDialog: MutableState<SkillNode?>,
    activeQuizzesShortcutLesson: MutableState<Lesson?>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                    if (!skill.linkedLessonId.isNullOrEmpty()) {
                                        // remember keyed on skill and fragment keeps the same
                                        // handler across recompositions; showLockDialog is not a
                                        // key, so a different state object passed in later is
                                        // ignored until skill or fragment changes.
                                        Button(
                                            onClick = remember(skill, fragment) { SkillOpenLessonAction(skill, fragment, showLockDialog) },
                                            modifier = Modifier.width(90.dp),
                                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A))
                                        ) {
                                            Text(text = "Lesson", fontSize = 11.sp)
                                        }
                                    }
                                    // Either source counts: a lesson with an empty quizId but one
                                    // checkpoint holding quizzes still shows Quiz, while a null
                                    // linkedLesson gives false.
                                    val hasQuizzes = !skill.linkedLesson?.quizId.isNullOrEmpty() || skill.linkedLesson?.checkpoints.orEmpty().any { checkpoint -> !checkpoint.quizzes.isNullOrEmpty() }
                                    if (hasQuizzes) {
                                        Button(
                                            onClick = remember(skill, fragment) { SkillQuizAction(skill, fragment, showLockDialog, activeQuizzesShortcutLesson) },
                                            modifier = Modifier.width(90.dp),
                                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEAB308))
                                        ) {
                                            Text(text = "Quiz", fontSize = 11.sp)
                                        }
                                    }
                                }
}
