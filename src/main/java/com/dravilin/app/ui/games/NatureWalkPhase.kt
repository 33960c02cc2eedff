/*
 * Enumerates the four phases a nature walk round can be in.
 */
package com.dravilin.app.ui.games

internal enum class NatureWalkPhase {
    LEARN_NEW_SOUND,
    LISTENING,
    QUESTION,
    FEEDBACK,
}
