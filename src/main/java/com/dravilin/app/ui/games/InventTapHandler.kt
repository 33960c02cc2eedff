/*
 * Turns taps on a square maze grid into steps of a path the player builds cell by cell, and
 * reports each result through a feedback string and a sound. A tap is mapped to a row and column.
 * Tapping the cell before the last one undoes a step, and tapping the last cell does nothing. Any
 * other tap must be orthogonally adjacent and open through hasPassage on maze.passages before it
 * is appended. userPath must hold at least one cell, because path.last() throws on an empty list.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.dravilin.app.utils.SoundEffects
import kotlin.math.abs

/**
 * Handles neighbor-tap navigation and undo in the Invent a Machine game.
 * Taps adjacent cells to extend path; tap the previous cell to undo.
 */
class InventTapHandler(
    private val showOptimal: MutableState<Boolean>,
    private val density: androidx.compose.ui.unit.Density,
    private val maze: MazeGrid,
    private val userPath: MutableState<List<Pair<Int, Int>>>,
    private val feedback: MutableState<String?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Like the other handlers, the check runs once at start, so no taps are detected while the
        // optimal path is being shown.
        if (showOptimal.value) return
        // Cells are square, with side (width − 2·pad)/cols for both axes. For example, width 1000
        // px and density 2 give pad 24, so with 8 columns cellPx is 122, and x = 300 falls in
        // column 2. toInt truncates toward zero, so a tap slightly inside the left or top padding
        // still maps to index 0.
        detectTapGestures(onTap = { pos ->
            val padPx=12f*density;val cellPx=(size.width-2*padPx)/maze.cols
            val c=((pos.x-padPx)/cellPx).toInt();val r=((pos.y-padPx)/cellPx).toInt()
            if(r<0||r>=maze.rows||c<0||c>=maze.cols) return@detectTapGestures
            val tap=r to c
            val path=userPath.value
            val last=path.last()
            if(path.size>=2 && tap==path[path.size-2]) { userPath.value=path.dropLast(1); SoundEffects.playCoinSound(); return@detectTapGestures }
            if(tap==last) return@detectTapGestures
            val dr=tap.first-last.first;val dc=tap.second-last.second
            if(abs(dr)+abs(dc)!=1) {feedback.value="Tap an adjacent cell!";SoundEffects.playErrorSound();return@detectTapGestures}
            if(hasPassage(maze.passages,last.first,last.second,tap.first,tap.second)) {
                // The cell is appended only after the adjacency and passage checks pass.
                userPath.value=path+tap;SoundEffects.playCoinSound()
                // Reaching the target only sets the message; later taps can still extend or undo
                // the path.
                if(tap==maze.target) feedback.value="🎉 You reached the target!"
            } else {feedback.value="There's a wall in the way!";SoundEffects.playErrorSound()}
        })
    }
}
