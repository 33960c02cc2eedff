/*
 * Groups fixed composable pieces for a music home screen. It has bold white Back and Stop labels
 * with a RowScope receiver, Search and Clear icons tinted with the muted colour, and a muted
 * search placeholder. Each is one shared object property.
 */
package com.dravilin.app.ui.naturemusic

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.dravilin.app.ui.common.dravilinMuted

@Suppress("unused")
object ComposableSingletonsNatureMusicHomeScreen {
    /**
     * This is the same content as the fragment object's Back label, but it is a separate instance.
     */
    internal val backButtonText: @Composable (RowScope.() -> Unit) =
        { Text("Back", color = Color.White, fontWeight = FontWeight.Bold) }

    /**
     * The different contentDescription strings let accessibility services tell the search and
     * clear icons apart.
     */
    internal val searchIcon: @Composable (() -> Unit) = {
        Icon(Icons.Default.Search, contentDescription = "Search music", tint = dravilinMuted)
    }

    internal val clearSearchIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Default.Clear,
            contentDescription = "Clear music search",
            tint = dravilinMuted
        )
    }

    internal val stopButtonText: @Composable (RowScope.() -> Unit) =
        { Text("Stop", color = Color.White, fontWeight = FontWeight.Bold) }

    /**
     * Unlike the button labels, it has no receiver.
     */
    internal val searchPlaceholder: @Composable (() -> Unit) =
        { Text("Search music...", color = dravilinMuted) }
}
