/*
 * Shows a modal check that stands between the user and a skill: it states the EQ XP the skill's
 * linked lesson needs and what the user has, poses one dilemma with two lettered options, and
 * collects a written intention and a pledge. The three answers live in remembered state inside the
 * dialog. Nothing leaves it until Submit, which packs them with the node's id and tier into one
 * MoralityGateRequest for onSubmit. The caller owns the request: isSubmitting disables Submit and
 * changes its label, and dismissing or Cancel calls onDismiss without sending anything.
 */
package com.dravilin.app.ui.gurukul

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.network.models.MoralityGateRequest
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.ui.common.safeText

/**
 * The Ethical Alignment Check a skill asks for while the user's EQ XP is short of its lesson's
 * requirement. The server scores the answers (submitMoralityGate); the 40- and 30-character
 * minimums are only shown here.
 */
@Composable
internal fun MoralityGateDialog(
    node: SkillNode,
    isSubmitting: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (MoralityGateRequest) -> Unit,
) {
    // remember inside the dialog resets the answers whenever it leaves composition, so each
    // opening starts empty.
    var choice by remember { mutableStateOf<String?>(null) }
    // Both texts start empty and are trimmed only at Submit, so a field holding nothing but spaces
    // is sent as an empty string.
    var intention by remember { mutableStateOf("") }
    var pledge by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Color(0xFF1E293B),
        title = ethicalAlignmentTitle,
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // A node with no linked lesson shows a requirement of 0, from the elvis fallback.
                Text(
                    text = "To access this cognitive skill (${safeText(node.title, "Skill")}), you must first reach ${node.linkedLesson?.requiredEqXp ?: 0} EQ Points/XP. You currently have ${node.userEqXp} EQ Points.",
                    color = Color(0xFFCBD5E1),
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "Reflective Dilemma: You are faced with a high-stakes decision. Your teammate makes a major mistake that would slow down the project, but they ask you to cover for them. What is the ethical action?",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Tapping a card stores its letter in choice, and a later tap on the other card
                // replaces it, so at most one letter is held. The picked card gets the violet fill
                // and border, the other the faint white ones. With nothing picked, Submit sends
                // empty strings for both choice fields.
                listOf("A" to optionAText, "B" to optionBText).forEach { (letter, label) ->
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { choice = letter },
                        colors = CardDefaults.cardColors(
                            containerColor = if (choice == letter) Color(0x338B5CF6) else Color(0x1AFFFFFF)
                        ),
                        border = BorderStroke(1.dp, if (choice == letter) Color(0xFF8B5CF6) else Color(0x33FFFFFF)),
                        content = label
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                Text("Your intention for this skill", color = Color.White, fontSize = 13.sp)
                // Each edit replaces intention in full. The placeholder shows only while the field
                // is empty.
                OutlinedTextField(
                    value = intention,
                    onValueChange = { intention = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = writeAtLeast40Placeholder
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text("Your pledge", color = Color.White, fontSize = 13.sp)
                // Works like the intention field above but writes pledge, whose placeholder asks
                // for 30 characters.
                OutlinedTextField(
                    value = pledge,
                    onValueChange = { pledge = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = writeAtLeast30Placeholder
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    // The one dilemma answers both the scenario and its ethics, so both carry the
                    // letter picked.
                    onSubmit(
                        MoralityGateRequest(
                            skillId = node.id.orEmpty(),
                            tier = node.tier,
                            intention = intention.trim(),
                            scenarioChoice = choice.orEmpty(),
                            ethicsChoice = choice.orEmpty(),
                            pledge = pledge.trim()
                        )
                    )
                },
                enabled = !isSubmitting,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8B5CF6))
            ) {
                // The label follows isSubmitting, which the caller sets; together with enabled
                // above, this keeps a second tap from sending another request while one is in
                // flight.
                Text(if (isSubmitting) "Submitting..." else "Submit", color = Color.White)
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss, content = cancelButtonLabel)
        }
    )
}
