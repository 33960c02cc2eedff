/*
 * One self-test statement with the answer choices a user picks from.
 */
package com.dravilin.app.ui.skills

internal data class SkillQuestion(val title: String, val options: List<SkillOption>)
