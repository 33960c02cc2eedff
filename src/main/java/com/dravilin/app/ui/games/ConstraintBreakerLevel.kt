/*
 * Describes one level: its title, prompt, mechanic and optional extra text.
 */
package com.dravilin.app.ui.games

data class ConstraintBreakerLevel(
  val title: String,
  val prompt: String,
  val mechanic: ConstraintBreakerMechanic,
  val extraData: String = ""
)
