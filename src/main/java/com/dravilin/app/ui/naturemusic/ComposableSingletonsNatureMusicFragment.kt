/*
 * Holds one shared composable lambda that draws bold white "Back" text, with a RowScope receiver
 * so it fits a row content slot such as a button's.
 */
package com.dravilin.app.ui.naturemusic

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Suppress("unused")
object ComposableSingletonsNatureMusicFragment {
    /**
     * Being a property of a singleton object, every caller gets the same lambda instance.
     */
    internal val backButtonText: @Composable (RowScope.() -> Unit) =
        { Text("Back", color = Color.White, fontWeight = FontWeight.Bold) }
}
