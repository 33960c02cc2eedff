package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Each label lives in one object-level value, so every caller passes the same lambda instance and
 * Compose can skip unchanged button content. The RowScope receiver matches the Button content
 * slot.
 */
internal object ComposableSingletonsUniqueRelaxGamesKt {

  // Start: button labels
  val lambda1901026031: @Composable RowScope.() -> Unit = {
    Text(text = "Back", color = Color.White)
  }

  val lambda1725269586: @Composable RowScope.() -> Unit = {
    Text(
      text = "I understand — Start Level 1",
      color = Color.White,
      fontWeight = FontWeight.Bold
    )
  }

  val lambdaMinus1338449247: @Composable RowScope.() -> Unit = {
    Text(
      text = "I understand — Start Forest Census Level 1",
      color = Color.White,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * The escape is a UTF-16 surrogate pair forming one code point; cutting the string by Char would
   * split it.
   */
  val lambda55406308: @Composable RowScope.() -> Unit = {
    Text(
      text = "Replay Demo \uD83D\uDD0A",
      color = Color.White,
      fontSize = 13.sp
    )
  }

  /**
   * No color given, so these labels take the enclosing button's content color.
   */
  val lambdaMinus2044406023: @Composable RowScope.() -> Unit = {
    Text("Hear Target Bell")
  }

  val lambda252255984: @Composable RowScope.() -> Unit = {
    Text("Hear Low Decoy")
  }

  val lambda1167575280: @Composable RowScope.() -> Unit = {
    Text("Start After Examples")
  }

  val lambda706703479: @Composable RowScope.() -> Unit = {
    Text("Play Sound Layers")
  }

  val lambda164815106: @Composable RowScope.() -> Unit = {
    Text(
      text = "I'm Ready — Start Level 1",
      color = Color.White,
      fontSize = 16.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val lambda56121094: @Composable RowScope.() -> Unit = {
    Text(text = "Finish Game", color = Color.White, fontWeight = FontWeight.Bold)
  }

  val lambdaMinus2057274179: @Composable RowScope.() -> Unit = {
    Text(
      text = "I'm Ready — Start 25 Levels",
      color = Color.White,
      fontSize = 16.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val lambdaMinus1815965177: @Composable RowScope.() -> Unit = {
    Text(
      text = "I'm Ready — Start Level 1",
      color = Color.White,
      fontSize = 16.sp,
      fontWeight = FontWeight.Bold
    )
  }
  // End: button labels
}
