/*
 * One self-test answer choice; its score adds into the test total.
 */
package com.dravilin.app.ui.skills

internal data class SkillOption(val label: String, val score: Int)
