/*
 * Holds ready-made button captions as top-level composable lambdas, each drawing one line of white
 * Text. They are typed as RowScope extensions, which fits content slots that take a RowScope
 * receiver, such as Material3 Button's. The Text calls ignore that receiver, and no lambda holds
 * or shares state.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * As top-level vals, each lambda is one shared instance that callers pass by reference, not a new
 * lambda per use.
 */
internal val backLabel: @Composable() (RowScope.() -> Unit) = {
    Text("Back", color = Color.White, fontWeight = FontWeight.Bold)
}

internal val startStreamLabel: @Composable() (RowScope.() -> Unit) = {
    Text("Start Stream \uD83D\uDD0A", color = Color.White, fontWeight = FontWeight.Bold)
}

internal val listenAnchorSoundLabel: @Composable() (RowScope.() -> Unit) = {
    Text("\uD83D\uDD0A Listen Location Anchor Sound", color = Color.White)
}

internal val finishBossMemoryLabel: @Composable() (RowScope.() -> Unit) = {
    Text("Finish Boss Memory \uD83C\uDF89", color = Color.White, fontWeight = FontWeight.Bold)
}

/**
 * Only this label sets fontSize, to 16.sp; the rest take their size from the surrounding text
 * style.
 */
internal val matchTwoBackLabel: @Composable() (RowScope.() -> Unit) = {
    Text("MATCH 2-BACK \uD83E\uDDE0", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

internal val startAudioNBackLabel: @Composable() (RowScope.() -> Unit) = {
    Text("Start Audio N-Back \uD83E\uDDE0", color = Color.White, fontWeight = FontWeight.Bold)
}

/**
 * The four direction labels, like the anchor-sound label, leave fontWeight at its default and so
 * are not bold.
 */
internal val northLabel: @Composable() (RowScope.() -> Unit) = {
    Text("North \u2B06\uFE0F", color = Color.White)
}

internal val westLabel: @Composable() (RowScope.() -> Unit) = {
    Text("West \u2B05\uFE0F", color = Color.White)
}

internal val eastLabel: @Composable() (RowScope.() -> Unit) = {
    Text("East \u27A1\uFE0F", color = Color.White)
}

internal val southLabel: @Composable() (RowScope.() -> Unit) = {
    Text("South \u2B07\uFE0F", color = Color.White)
}

/**
 * Paired escapes such as these form one UTF-16 surrogate pair each, which Kotlin stores as a
 * single character.
 */
internal val finishSoundMazeLabel: @Composable() (RowScope.() -> Unit) = {
    Text("Finish Sound Maze \uD83C\uDF89", color = Color.White, fontWeight = FontWeight.Bold)
}
