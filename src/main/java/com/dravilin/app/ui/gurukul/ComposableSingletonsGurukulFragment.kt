/*
 * Holds reusable composable content for the gurukul screen: a section header for a lazy list,
 * labels for button slots, a dialog-style title, two answer options for an ethics question,
 * text-field placeholders and a lesson card row. Each piece is a top-level lambda value, created
 * once and handed to a slot whose receiver type matches, such as LazyItemScope, RowScope or
 * ColumnScope, so the same instance is reused on every recomposition.
 */
package com.dravilin.app.ui.gurukul

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The LazyItemScope receiver lets this be passed directly as a lazy list item; the 16dp spacer
 * plus the text's 8dp vertical padding puts 24dp above the header text.
 */
internal val skillsHeaderItem: @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(16.dp))
    Text(
        "🌳 GURUKUL SKILLS",
        color = Color(0xFF8B5CF6),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(vertical = 8.dp)
    )
}

/**
 * The RowScope receiver matches a button's content slot; the text is sized at 12sp.
 */
internal val startButtonLabel: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Text("Start", color = Color.White, fontSize = 12.sp)
}

internal val quizButtonLabel: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Text("Quiz", color = Color.White, fontSize = 12.sp)
}

/**
 * Has no receiver, so it fits any slot that takes a plain composable lambda, such as a title
 * parameter.
 */
internal val ethicalAlignmentTitle: @androidx.compose.runtime.Composable () -> Unit = {
    Text("Ethical Alignment Check", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

/**
 * The ColumnScope receiver fits a card-like container; 12dp padding applies on all sides, the same
 * as option B.
 */
internal val optionAText: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit = {
    Text(
        "A) Help them correct the mistake transparently, reporting it if it impacts core safety/integrity.",
        color = Color.White,
        fontSize = 13.sp,
        modifier = Modifier.padding(12.dp)
    )
}

internal val optionBText: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit = {
    Text(
        "B) Lie to the manager to protect your teammate and avoid short-term delays.",
        color = Color.White,
        fontSize = 13.sp,
        modifier = Modifier.padding(12.dp)
    )
}

internal val collectPointsLabel: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Text("Collect EQ Points from Quizzes & Games", color = Color.White)
}

internal val closeOutlinedButtonLabel: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Text("Close", color = Color.White)
}

internal val understandButtonLabel: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Text("Understand", color = Color.White)
}

/**
 * The Column's weight(1f) takes all the width left after the trailing label, so "Start ▶" stays
 * pinned to the right edge even when the title text is long.
 */
internal val mainLessonCard: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "Main Lesson Quiz",
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            Text("Direct practice quiz", color = Color.Gray, fontSize = 11.sp)
        }
        Text(
            "Start ▶",
            color = Color(0xFFF59E0B),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * No color is set, so the text takes the content color from its surroundings, unlike the other
 * close label, which is forced to white.
 */
internal val closeButtonLabel: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Text("Close")
}

/**
 * A gray hint shown while the field is empty; the 40 limit appears only in this text.
 */
internal val writeAtLeast40Placeholder: @androidx.compose.runtime.Composable () -> Unit = {
    Text("Write at least 40 characters...", color = Color.Gray)
}

internal val writeAtLeast30Placeholder: @androidx.compose.runtime.Composable () -> Unit = {
    Text("Write at least 30 characters...", color = Color.Gray)
}

internal val cancelButtonLabel: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Text("Cancel", color = Color.White)
}
