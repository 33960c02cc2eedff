/*
 * Handles gestures on one temple bell, identified by its index, logging single taps in a shared
 * sequence and ringing the bell for every gesture. A long press rings with the longPress flag and
 * leaves the sequence unchanged, while a double tap removes this bell's latest entry before
 * ringing.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TempleBellTapHandler(

    private val sequence: SnapshotStateList<Int>,

    private val index: Int,

    private val discoveredBells: SnapshotStateList<Int>,

    private val bells: List<TempleBell>,

    private val ringingBell: MutableIntState,

    private val ringToken: MutableIntState,

    private val sustainDiscovered: MutableState<Boolean>,

    private val level: MutableIntState,

    private val resonanceDiscovered: MutableState<Boolean>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = {
                sequence.add(index)
                if (sequence.size > 16) sequence.removeAt(0)
                if (level.intValue >= 4 && sequence.size >= 2 && sequence.takeLast(2).toSet() == setOf(0, 3)) resonanceDiscovered.value = true
                ring(discoveredBells, bells, ringingBell, ringToken, sustainDiscovered, index)
            },
            onLongPress = {
                ring(discoveredBells, bells, ringingBell, ringToken, sustainDiscovered, index, longPress = true)
            },
            onDoubleTap = {
                // A double tap undoes the most recent single tap on this bell.
                val last = sequence.indexOfLast { it == index }
                if (last >= 0) sequence.removeAt(last)
                ring(discoveredBells, bells, ringingBell, ringToken, sustainDiscovered, index)
            },
        )
    }
}
