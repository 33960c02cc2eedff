package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Holds fixed text lambdas as single shared instances. Each is allocated once, so passing it again
 * hands over the same reference and lets Compose skip recomposing the slot that receives it.
 */
object `ComposableSingletons$CreativeMindGymGamesKt` {
    /**
     * A RowScope receiver means these can only fill slots that lay content out in a row, such as
     * Button content. maxLines = 1 keeps the label from wrapping and growing the row height.
     */
    internal val `lambda$314430217`: @Composable RowScope.() -> Unit = { Text("Cross", fontWeight = FontWeight.Bold, maxLines = 1) }

    internal val `lambda$-1712587822`: @Composable RowScope.() -> Unit = { Text("Next", color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1) }

    internal val `lambda$-1444226006`: @Composable RowScope.() -> Unit = { Text("Back", color = Color.White, fontWeight = FontWeight.Bold) }

    internal val `lambda$826227683`: @Composable RowScope.() -> Unit = { Text("Reset Figure", color = Color.White) }

    /**
     * Plain () -> Unit lambdas fit slots that take no receiver, such as text field labels and
     * placeholders.
     */
    internal val `lambda$-1644763479`: @Composable () -> Unit = { Text("Name and explain your idea", color = Color(0xFFCBD5E1)) }

    internal val `lambda$-1176723453`: @Composable () -> Unit = { Text("Enter a creative use") }

    internal val `lambda$-1326418343`: @Composable RowScope.() -> Unit = { Text("Add") }

    internal val `lambda$619124941`: @Composable RowScope.() -> Unit = { Text("Refill 💚 Green Hearts & Retry", color = Color.White, fontWeight = FontWeight.Bold) }

    internal val `lambda$-1322828422`: @Composable RowScope.() -> Unit = { Text("Undo ↩️", color = Color.White) }

    internal val `lambda$-1406297999`: @Composable RowScope.() -> Unit = { Text("Reset 🔄", color = Color.White) }

    internal val `lambda$-296950379`: @Composable RowScope.() -> Unit = { Text("Retry Level ⏱️", color = Color.White, fontWeight = FontWeight.Bold) }

    internal val `lambda$-1094205675`: @Composable () -> Unit = { Text("Name your species (min 3 chars)") }

    internal val `lambda$1956553410`: @Composable () -> Unit = { Text("Enter your 6-word story") }

    internal val `lambda$-1647893077`: @Composable RowScope.() -> Unit = { Text("Retry", color = Color.White) }

    internal val `lambda$1836186679`: @Composable RowScope.() -> Unit = { Text("Reset", color = Color.White) }

    internal val `lambda$-2147476512`: @Composable RowScope.() -> Unit = { Text("Run", color = Color.White, fontWeight = FontWeight.Bold) }

    internal val `lambda$-876758327`: @Composable RowScope.() -> Unit = { Text("Reset", color = Color.White) }

    internal val `lambda$1933743154`: @Composable RowScope.() -> Unit = { Text("Check", color = Color.White, fontWeight = FontWeight.Bold) }

    internal val `lambda$858789262`: @Composable RowScope.() -> Unit = { Text("Next ➜", color = Color.White, fontWeight = FontWeight.Bold) }

    internal val `lambda$270956069`: @Composable RowScope.() -> Unit = { Text("Clear", color = Color.White) }

    internal val `lambda$-1122402900`: @Composable () -> Unit = { Text("Invent one ecosystem rule") }

    internal val `lambda$-1947937490`: @Composable RowScope.() -> Unit = { Text("Reset", color = Color.White) }
}
