/*
 * Handles taps in a dot-connecting puzzle, reading and writing game state held in caller-owned
 * MutableState holders. A tap is first tested against distractor dots, which cost a life and can
 * end the game, and then against the level's puzzle dots. The first hit dot becomes the active
 * endpoint. Each later tap is checked against the level's rules in a fixed order, and the first
 * rule that fails plays an error sound, sets feedback and drops the tap. A tap that passes every
 * rule adds a segment from the endpoint, records the node and makes it the new endpoint, so the
 * links form one chain.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.dravilin.app.utils.SessionManager
import com.dravilin.app.utils.SoundEffects

internal class ConnectDotsFreelyTapHandler(
    private val timedOut: MutableState<Boolean>,
    private val distractorDots: List<Offset>,
    private val sessionManager: SessionManager,
    private val currentDots: List<Offset>,
    private val currentLevel: DotPuzzleLevel,
    private val startNode: Offset,
    private val feedback: MutableState<String>,
    private val lives: MutableState<Int>,
    private val isGameOver: MutableState<Boolean>,
    private val activeEndpoint: MutableState<Offset?>,
    private val visitedNodes: MutableState<List<Offset>>,
    private val connectedLines: MutableState<List<Pair<Offset, Offset>>>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The timeout is read once, when this handler starts; taps arriving after that are not
        // checked against it.
        if (getTimedOut(timedOut)) return@invoke
        detectTapGestures { tapOffset ->
            // Tapping on Distractor dots
            val tappedDistractor = distractorDots.find { (it - tapOffset).getDistance() < 28f }
            if (tappedDistractor != null) {
                SoundEffects.playErrorSound()
                setFeedback(feedback, "💔 That's a DISTRACTOR dot! -1 💚")
                // Lives never drop below zero, and each new count is also written to the session
                // as green coins.
                if (getLives(lives) > 0) {
                    setLives(lives, getLives(lives) - 1)
                    sessionManager.setGreenCoins(getLives(lives))
                    if (getLives(lives) <= 0) {
                        setGameOver(isGameOver, true)
                        setFeedback(feedback, "Out of Green Hearts!")
                    }
                }
                // A distractor tap ends here even when no life is left to take.
                return@detectTapGestures
            }

            // Find the tapped puzzle node
            val tappedNode = currentDots.find { (it - tapOffset).getDistance() < 28f }
            // Taps farther than 28 px from every dot are ignored without feedback; if dots
            // overlap, the first match in list order wins.
            if (tappedNode == null) return@detectTapGestures

            if (getActiveEndpoint(activeEndpoint) == null) {
                // Initial selection: Start line/path
                setActiveEndpoint(activeEndpoint, tappedNode)
                // Choosing a start resets the visited list to this single node.
                setVisitedNodes(visitedNodes, listOf(tappedNode))
                SoundEffects.playCoinSound()
                setFeedback(feedback, "Started path at node 1. Select next dot!")
            } else {
                val currentActive = getActiveEndpoint(activeEndpoint)!!

                // If tapping same endpoint, ignore
                if (currentActive == tappedNode) return@detectTapGestures

                // Check closed loop condition
                val isClosingLoopNow = currentLevel.requireClosedLoop &&
                    tappedNode == getVisitedNodes(visitedNodes).firstOrNull() &&
                    getVisitedNodes(visitedNodes).distinct().size == currentLevel.dotCount

                // 1. One-Time Node Visit Rule
                val alreadyVisited = getVisitedNodes(visitedNodes).contains(tappedNode)
                // A revisit is allowed only as the loop-closing tap, which needs
                // requireClosedLoop, a tap on the first visited node, and a distinct visited count
                // equal to dotCount. With dotCount 5 and visited A,B,C,D,E, tapping A passes;
                // tapping C is rejected.
                if (!currentLevel.allowRevisitingDots && alreadyVisited && !isClosingLoopNow) {
                    SoundEffects.playErrorSound()
                    setFeedback(feedback, "⚠️ Single-Visit Rule: Node already visited!")
                    return@detectTapGestures
                }

                // 2. Line-Intersection Constraint
                if (currentLevel.forbidCrossingLines) {
                    // The candidate segment from the active endpoint to the tapped node is tested
                    // against every existing segment.
                    for (line in getConnectedLines(connectedLines)) {
                        if (checkLinesIntersect(currentActive, tappedNode, line.first, line.second)) {
                            SoundEffects.playErrorSound()
                            setFeedback(feedback, "⚠️ Line-Intersection Rule: Lines cannot cross!")
                            return@detectTapGestures
                        }
                    }
                }

                // 3. MIN DISTANCE
                if (currentLevel.minLinkDistance > 0f) {
                    // Distance is Euclidean, in the same pixel units as the dot offsets; a minimum
                    // of 0 turns this rule off.
                    val dist = (currentActive - tappedNode).getDistance()
                    if (dist < currentLevel.minLinkDistance) {
                        SoundEffects.playErrorSound()
                        setFeedback(feedback, "📏 Link too short! Min distance: ${currentLevel.minLinkDistance.toInt()}px")
                        return@detectTapGestures
                    }
                }

                // 4. MAX DISTANCE
                if (currentLevel.maxLinkDistance < Float.MAX_VALUE) {
                    // A maximum of Float.MAX_VALUE turns this rule off.
                    val dist = (currentActive - tappedNode).getDistance()
                    if (dist > currentLevel.maxLinkDistance) {
                        SoundEffects.playErrorSound()
                        setFeedback(feedback, "🏹 Link too long! Max distance: ${currentLevel.maxLinkDistance.toInt()}px")
                        return@detectTapGestures
                    }
                }

                // 5. ZONE LOCK
                if (currentLevel.zoneLocked && currentLevel.zoneCount > 1) {
                    // Only links that move between zones are checked; links inside one zone always
                    // pass this rule.
                    val currentZone = getDotZone(currentActive, currentLevel.zoneCount)
                    val targetZone = getDotZone(tappedNode, currentLevel.zoneCount)
                    if (currentZone != targetZone) {
                        // Check all dots in current zone are visited
                        val zoneDots = currentDots.filter { getDotZone(it, currentLevel.zoneCount) == currentZone }
                        // Repeat visits count once, so the count cannot exceed the number of dots
                        // in the zone.
                        val zoneVisitedCount = getVisitedNodes(visitedNodes).distinct().count {
                            getDotZone(it, currentLevel.zoneCount) == currentZone
                        }
                        // For example, a zone with 4 dots and 3 distinct ones visited sets the
                        // feedback to "(3/4)" and blocks the bridge.
                        if (zoneVisitedCount < zoneDots.size) {
                            SoundEffects.playErrorSound()
                            setFeedback(feedback, "🔒 Zone Lock: Complete current zone before bridging! ($zoneVisitedCount/${zoneDots.size})")
                            return@detectTapGestures
                        }
                    }
                }

                // 6. STAR PATTERN (Every link must involve the hub)
                if (currentLevel.requireStarPattern && currentLevel.hubNodeIndex >= 0) {
                    // hubNodeIndex is a position in currentDots; a negative index turns this rule
                    // off.
                    val hub = currentDots[currentLevel.hubNodeIndex]
                    if (currentActive != hub && tappedNode != hub) {
                        SoundEffects.playErrorSound()
                        setFeedback(feedback, "⭐ Hub Rule: Every link must involve the gold hub node!")
                        return@detectTapGestures
                    }
                }

                // 7. ONE-WAY DIRECTION (Can only go left→right)
                if (currentLevel.oneWayDirection) {
                    val curPos = currentActive
                    // A tap at the same x as the endpoint is allowed; only strictly leftward moves
                    // fail.
                    if (tappedNode.x < curPos.x) {
                        SoundEffects.playErrorSound()
                        setFeedback(feedback, "➡️ One-Way Rule: Must flow LEFT → RIGHT only!")
                        return@detectTapGestures
                    }
                }

                // Make connection
                setConnectedLines(connectedLines, getConnectedLines(connectedLines) + Pair(currentActive, tappedNode))
                // The visited list can hold repeats after a revisit or a loop closure, which is
                // why node counts use distinct.
                setVisitedNodes(visitedNodes, getVisitedNodes(visitedNodes) + tappedNode)
                setActiveEndpoint(activeEndpoint, tappedNode)
                SoundEffects.playCoinSound()
                // For example, closing a 5-dot loop gives 5 links and 5 distinct nodes, so the
                // feedback reads "Connected link #5! (5/5 nodes)".
                setFeedback(feedback, "Connected link #${getConnectedLines(connectedLines).size}! (${getVisitedNodes(visitedNodes).distinct().size}/${currentLevel.dotCount} nodes)")
            }
        }
    }
}
