/*
 * Holds fixed button labels as properties of one object, each a composable lambda with a RowScope
 * receiver, so it fits a content parameter that takes a RowScope lambda, as Material buttons do.
 * Each lambda is created once, when the object is first initialized, and holds no state, so
 * callers can pass the same value on every recomposition.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Being internal, these labels can be used only inside this module.
 */
internal object ComposableSingletonsUniqueRelaxGamesKt {

  // Start: button labels
  val backLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Back", color = Color.White)
  }

  /**
   * The confirmation labels use white bold text, which reads against a colored button background.
   */
  val understandStartLevel1Label: @Composable RowScope.() -> Unit = {
    Text(
      text = "I understand — Start Level 1",
      color = Color.White,
      fontWeight = FontWeight.Bold
    )
  }

  val understandStartForestCensusLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "I understand — Start Forest Census Level 1",
      color = Color.White,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * This label uses 13.sp, smaller than the 16.sp used by the ready labels below.
   */
  val replayDemoLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "Replay Demo \uD83D\uDD0A",
      color = Color.White,
      fontSize = 13.sp
    )
  }

  /**
   * The next four labels set no color or size, so they take the theme's text style and the
   * button's content color.
   */
  val hearTargetBellLabel: @Composable RowScope.() -> Unit = {
    Text("Hear Target Bell")
  }

  val hearLowDecoyLabel: @Composable RowScope.() -> Unit = {
    Text("Hear Low Decoy")
  }

  val startAfterExamplesLabel: @Composable RowScope.() -> Unit = {
    Text("Start After Examples")
  }

  val playSoundLayersLabel: @Composable RowScope.() -> Unit = {
    Text("Play Sound Layers")
  }

  val readyStartLevel1Label: @Composable RowScope.() -> Unit = {
    Text(
      text = "I'm Ready — Start Level 1",
      color = Color.White,
      fontSize = 16.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val finishGameLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Finish Game", color = Color.White, fontWeight = FontWeight.Bold)
  }

  val readyStart25LevelsLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "I'm Ready — Start 25 Levels",
      color = Color.White,
      fontSize = 16.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * This label has the same text and style as readyStartLevel1Label, but it is a separate value,
   * so editing one leaves the other unchanged.
   */
  val readyStartLevel1DuplicateLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "I'm Ready — Start Level 1",
      color = Color.White,
      fontSize = 16.sp,
      fontWeight = FontWeight.Bold
    )
  }
  // End: button labels
}
