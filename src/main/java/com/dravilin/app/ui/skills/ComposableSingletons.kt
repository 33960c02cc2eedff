/*
 * Holds fixed composable content lambdas for the skills screen's buttons, search field and quiz
 * card. Each is created once as a property value, so callers pass the same instance instead of
 * building a new lambda on each use. Lambdas with a RowScope receiver fit slots whose content runs
 * in a Row. The ColumnScope one fits column content, and the receiverless ones fit placeholder and
 * icon slots. No state is shared; the only outside inputs are the dravilinText and dravilinMuted
 * colours.
 */
package com.dravilin.app.ui.skills

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinText

/**
 * The outer class has no members of its own and only namespaces the object, which callers reach as
 * ComposableSingletons.SkillsFragmentLabels.
 */
class ComposableSingletons {

// Shared composable lambdas used by the skills screen. Not named SkillsFragmentKt: the Compose
// compiler gives the lambdas of SkillsFragment.kt that JVM class, ComposableSingletons$SkillsFragmentKt.
object SkillsFragmentLabels {
    /**
     * White text matches the filled button variants; the outlined counterparts further down use
     * dravilinText instead.
     */
    internal val lambda_skillTreeButtonText: @Composable() RowScope.() -> Unit = {
        Text("\ud83c\udf33 Skill Tree", color = Color.White)
    }

    internal val lambda_testSkillsButtonText: @Composable() RowScope.() -> Unit = {
        Text("\ud83d\udcdd Test Skills", color = Color.White)
    }

    internal val lambda_gurukulButtonText: @Composable() RowScope.() -> Unit = {
        Text("\ud83c\udf33 Gurukul", color = Color.White)
    }

    internal val lambda_outlinedGurukulButtonText: @Composable() RowScope.() -> Unit = {
        Text("\ud83c\udf33 Gurukul", color = dravilinText)
    }

    internal val lambda_survivalButtonText: @Composable() RowScope.() -> Unit = {
        Text("\ud83d\udee1\ufe0f Survival", color = Color.White)
    }

    internal val lambda_outlinedSurvivalButtonText: @Composable() RowScope.() -> Unit = {
        Text("\ud83d\udee1\ufe0f Survival", color = dravilinText)
    }

    /**
     * This lambda has no receiver, so it can fill slots that do not supply a layout scope.
     */
    internal val lambda_searchPlaceholder: @Composable() () -> Unit = {
        Text("Search skills...", color = dravilinMuted)
    }

    internal val lambda_searchIcon: @Composable() () -> Unit = {
        Icon(
            Icons.Default.Search,
            contentDescription = "Search icon",
            tint = dravilinMuted
        )
    }

    /**
     * The contentDescription gives screen readers a label, and the tint matches the search icon so
     * both ends of the field look alike.
     */
    internal val lambda_clearSearchIcon: @Composable() () -> Unit = {
        Icon(
            Icons.Default.Clear,
            contentDescription = "Clear search",
            tint = dravilinMuted
        )
    }

    /**
     * This label and the quiz label use a 12.sp size, while the other labels keep the default size
     * of Text.
     */
    internal val lambda_startButtonText: @Composable() RowScope.() -> Unit = {
        Text("Start", color = Color.White, fontSize = 12.sp)
    }

    internal val lambda_quizButtonText: @Composable() RowScope.() -> Unit = {
        Text("Quiz", color = Color.White, fontSize = 12.sp)
    }

    internal val lambda_showSkillResultText: @Composable() RowScope.() -> Unit = {
        Text("Show Skill Result", color = Color.White)
    }

    internal val lambda_understandButtonText: @Composable() RowScope.() -> Unit = {
        Text("Understand", color = Color.White)
    }

    /**
     * No colour is passed, so this Text uses the content colour supplied by its surrounding
     * container.
     */
    internal val lambda_closeButtonText: @Composable() RowScope.() -> Unit = {
        Text("Close")
    }

    /**
     * The card content is one Row padded by 12.dp. SpaceBetween places the title column at the
     * start and the start label at the end.
     */
    internal val lambda_mainLessonQuizCard: @Composable() ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this column all width left over after the trailing label is
            // measured, so long titles wrap before they push the label out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Main Lesson Quiz",
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                // The gray, smaller subtitle sits under the bold title inside the same weighted
                // column.
                Text("Direct practice quiz", color = Color.Gray, fontSize = 11.sp)
            }
            // This colour is a fixed literal rather than one of the shared dravilin colours.
            Text(
                "Start \u25b6",
                color = Color(0xFFF59E0B),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

}
