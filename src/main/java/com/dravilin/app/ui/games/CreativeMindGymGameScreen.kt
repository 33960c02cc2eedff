/*
 * Hosts sixteen small creative puzzles behind one chooser: game holds the picked name, null shows
 * the list, and the when passes each name to its own composable along with a win callback that
 * plays the coin sound and reports the mode's reward. Each game keeps its state in remember calls
 * inside its own composable, so going Back drops that state and reopening a game starts it fresh.
 * Most boards hand their MutableState objects to pointer handler classes, and the Canvas redraws
 * from those same states. Shared helpers size the boards and draw shapes and polygons, and plain
 * functions hold the geometry the checks rely on.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.network.models.GameMode
import com.dravilin.app.utils.SessionManager
import com.dravilin.app.utils.SoundEffects
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Supplies the composable contents used below for button captions and text field labels.
 */
private val labels = ComposableSingletonsCreativeMindGymGames
private val gymBg = Color(0xFF0F172A)
private val gymAccent = Color(0xFF7C3AED)

// The games of the creative mind gym, in the order the chooser lists them.
private val creativeGames = listOf(
    "Shadow Guess", "Shape Builder", "Scissors Cut", "Doodle Transformation", "Complete the Drawing",
    "Connect Dots Freely", "Invent a Machine", "Creative Maze", "Creature Creator", "Planet Designer",
    "Six-Word Story", "Pattern Breaker", "Perspective Shift", "Creative Uses", "River Crossing", "Hidden Shape Hunt"
)

/**
 * The creative mind gym: every creative mode opens its chooser of games, and the first game the
 * player solves reports the mode's reward through [onFinish] (the hidden shape hunt its own score).
 */
@Composable
fun CreativeMindGymGameScreen(mode: GameMode, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    // Names must match the when branches below exactly; a name without a branch would show nothing
    // under the header.
    var game by remember { mutableStateOf<String?>(null) }
    // Built again on every composition and shared by fifteen games; the coin sound plays before
    // the reward is reported.
    val win = { SoundEffects.playCoinSound(); onFinish(mode.reward) }
    Column(Modifier.fillMaxSize().background(gymBg).padding(16.dp)) {
        Row {
            Text(game ?: mode.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // Back leaves a game for the chooser, and the chooser for the games list.
            Button(onClick = { if (game != null) game = null else onClose() }, content = labels.backLabel)
        }
        Spacer(Modifier.height(8.dp))
        when (game) {
            null -> Column(Modifier.verticalScroll(rememberScrollState())) {
                creativeGames.forEach { name ->
                    Button(onClick = { game = name }, modifier = Modifier.fillMaxWidth()) { Text(name) }
                }
            }
            "Shadow Guess" -> ShadowGuessGame(win)
            "Shape Builder" -> ShapeBuilderGame(win)
            "Scissors Cut" -> ScissorsGame(win)
            "Doodle Transformation" -> DoodleGame(win)
            "Complete the Drawing" -> CompleteTheDrawingGame(win)
            "Connect Dots Freely" -> ConnectDotsGame(win)
            "Invent a Machine" -> InventMachineGame(win)
            "Creative Maze" -> CreativeMazeGame(win)
            "Creature Creator" -> CreatureGame(win)
            "Planet Designer" -> PlanetGame(win)
            "Six-Word Story" -> WritingGame(win)
            "Pattern Breaker" -> PatternGame(win)
            "Perspective Shift" -> ChoiceGame(win)
            "Creative Uses" -> UsesGame(win)
            "River Crossing" -> RiverGame(win)
            // The hunt reports its own score: 10 a level plus the seconds left.
            "Hidden Shape Hunt" -> HiddenShapeHuntGame { SoundEffects.playCoinSound(); onFinish(it) }
        }
    }
}

@Composable
private fun Feedback(text: String) = Text(text, color = Color(0xFFCBD5E1), modifier = Modifier.padding(vertical = 6.dp))

/**
 * Every game's action buttons share the accent colour, unlike the plain chooser and Back buttons.
 */
@Composable
private fun ActionButton(onClick: () -> Unit, content: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit) =
    Button(onClick = onClick, colors = ButtonDefaults.buttonColors(containerColor = gymAccent), content = content)

/** A board of [heightDp] (or of width/height [aspect]) whose size in pixels [content] gets. */
@Composable
private fun Board(tag: String, heightDp: Int, aspect: Float? = null, content: @Composable (Size) -> Unit) {
    val density = LocalDensity.current
    val shape = if (aspect != null) Modifier.aspectRatio(aspect) else Modifier.height(heightDp.dp)
    BoxWithConstraints(Modifier.fillMaxWidth().then(shape).testTag(tag).background(Color(0xFF1E293B))) {
        // The size passed on is computed, not measured. With an aspect the height is width /
        // aspect, so 1000 px wide at 0.9 gives about 1111 px and heightDp is ignored; otherwise
        // heightDp is converted with the current density.
        content(Size(constraints.maxWidth.toFloat(), if (aspect != null) constraints.maxWidth / aspect else with(density) { heightDp.dp.toPx() }))
    }
}

/**
 * size is the full width of the figure: a circle of radius size / 2, a square centred on center,
 * and for any other type an upward triangle. For size 60 at (100, 100) the apex is (100, 70) and
 * the base runs from (70, 130) to (130, 130).
 */
private fun DrawScope.drawShape(type: String, center: Offset, size: Float, color: Color) {
    val r = size / 2f
    when (type) {
        "circle" -> drawCircle(color, r, center)
        "square" -> drawRect(color, center - Offset(r, r), Size(size, size))
        else -> drawPath(Path().apply {
            moveTo(center.x, center.y - r); lineTo(center.x + r, center.y + r); lineTo(center.x - r, center.y + r); close()
        }, color)
    }
}

/**
 * The path closes back to the first point; outline draws a 3 px stroke instead of filling.
 */
private fun DrawScope.drawPolygon(points: List<Offset>, color: Color, outline: Boolean = false) {
    if (points.isEmpty()) return
    val path = Path().apply { moveTo(points[0].x, points[0].y); points.drop(1).forEach { lineTo(it.x, it.y) }; close() }
    if (outline) drawPath(path, color, style = Stroke(3f)) else drawPath(path, color)
}

// ---- Shadow guess -------------------------------------------------------------------------

// Targets are fractions of the board; the shapes start in a row along its bottom.
private val shadowLevel = ShadowLevel(
    clue = "Drag each shape onto its shadow.",
    items = listOf(
        ShadowPuzzleItem(1, "circle", 60f, 0.25f, 0.25f),
        ShadowPuzzleItem(2, "square", 60f, 0.75f, 0.25f),
        ShadowPuzzleItem(3, "triangle", 60f, 0.5f, 0.55f)
    )
)

@Composable
private fun ShadowGuessGame(onWin: () -> Unit) {
    val density = LocalDensity.current
    val shapes = remember { mutableStateOf(emptyList<ActiveShape>()) }
    val dragged = remember { mutableStateOf<Int?>(null) }
    var feedback by remember { mutableStateOf(shadowLevel.clue) }
    Feedback(feedback)
    // The shapes are built here, on the first composition that knows the board size, and only
    // while the list is empty, so later moves are not undone by recomposition.
    Board("shadowBoard", 360) { size ->
        if (shapes.value.isEmpty()) shapes.value = shadowLevel.items.mapIndexed { i, item ->
            val px = with(density) { item.sizeDp.dp.toPx() }
            // Starting spots split the width evenly: with three items on a 900 px board the x
            // values are 150, 450 and 750, all at 85% of the height. Targets scale the item
            // fractions, so 0.25 gives x 225.
            ActiveShape(
                id = item.id, type = item.type, size = px,
                targetPos = Offset(item.targetX * size.width, item.targetY * size.height),
                currentPos = Offset((i + 0.5f) * size.width / shadowLevel.items.size, size.height * 0.85f)
            )
        }
        // The handler gets the shapes and dragged states; the Canvas reads shapes, so whatever the
        // handler writes there is redrawn.
        Canvas(Modifier.fillMaxSize().pointerInput(Unit, ShadowGuessDragHandler(shapes, dragged))) {
            // Shadows are drawn first so the blue shapes are painted over them.
            shapes.value.forEach { drawShape(it.type, it.targetPos, it.size, Color.Black.copy(alpha = 0.6f)) }
            shapes.value.forEach { drawShape(it.type, it.currentPos, it.size, Color(0xFF38BDF8)) }
        }
    }
    // For a 120 px shape the centre must be under 30 px from its target, and every shape must pass
    // at the same time.
    ActionButton(onClick = {
        // A shape covers its shadow when its centre lies within a quarter of its size of the target.
        if (shapes.value.all { (it.currentPos - it.targetPos).getDistance() < it.size / 4f }) onWin()
        else feedback = "Not yet: some shapes are off their shadows."
    }, content = labels.checkLabel)
}

// ---- Shape builder ------------------------------------------------------------------------

// Vertices are in board units: 1 is the board's width. The outline is a 0.6 square split into two
// squares and a bar; each piece has its slot's geometry and orientation, so a square never fills the bar's gap.
private val leftSquareSlot = listOf(Offset(0.2f, 0.1f), Offset(0.5f, 0.1f), Offset(0.5f, 0.4f), Offset(0.2f, 0.4f))
private val rightSquareSlot = listOf(Offset(0.5f, 0.1f), Offset(0.8f, 0.1f), Offset(0.8f, 0.4f), Offset(0.5f, 0.4f))
private val barSlot = listOf(Offset(0.2f, 0.4f), Offset(0.8f, 0.4f), Offset(0.8f, 0.7f), Offset(0.2f, 0.7f))
private val blockTemplate = ShapePuzzleTemplate(
    name = "Block",
    outline = listOf(Offset(0.2f, 0.1f), Offset(0.8f, 0.1f), Offset(0.8f, 0.7f), Offset(0.2f, 0.7f)),
    slots = listOf(leftSquareSlot, rightSquareSlot, barSlot)
)
/**
 * Pieces are listed in a different order from the slots. Measured from their centres, the two
 * squares are the same 0.3 square, so by hasSameGeometryAndOrientation either square matches
 * either square slot, while the 0.6 by 0.3 bar matches only barSlot.
 */
private val shapeLevel = ShapePuzzleLevel(
    title = blockTemplate.name,
    hint = "Fill the outline: each piece fits only the gap with its exact shape.",
    outline = blockTemplate.outline,
    slots = blockTemplate.slots,
    pieces = listOf(
        SubPiece(1, "Wide bar", Color(0xFFF59E0B), barSlot),
        SubPiece(2, "Square", Color(0xFF22C55E), leftSquareSlot),
        SubPiece(3, "Square", Color(0xFFEF4444), rightSquareSlot)
    )
)

/**
 * A plain average of the vertices, summed in Double; for leftSquareSlot it gives (0.35, 0.25). An
 * empty list yields Offset.Zero instead of dividing by zero.
 */
internal fun polygonCenter(polygon: List<Offset>): Offset =
    if (polygon.isEmpty()) Offset.Zero
    else Offset(polygon.sumOf { it.x.toDouble() }.toFloat() / polygon.size, polygon.sumOf { it.y.toDouble() }.toFloat() / polygon.size)

/** A slot or outline in board units, in the pixels of a canvas of [canvasSize]. */
internal fun targetPolygon(slot: List<Offset>, canvasSize: Size): List<Offset> = slot.map { it * canvasSize.width }

/** Where the tray shows piece [index] of [pieceCount]: a row below the outline. */
internal fun paletteCenter(index: Int, pieceCount: Int, canvasSize: Size): Offset =
    Offset((index + 0.5f) * canvasSize.width / pieceCount, canvasSize.width * 0.95f)

/** A tray piece drawn at half size around its tray place. */
internal fun floatingPiecePolygon(piece: SubPiece, index: Int, pieceCount: Int, canvasSize: Size): List<Offset> {
    val center = polygonCenter(piece.vertices)
    val at = paletteCenter(index, pieceCount, canvasSize)
    // Offsets from the piece's own centre are scaled by half the width, so the 0.6 wide bar spans
    // 300 px in the tray against 600 px in its slot.
    return piece.vertices.map { at + (it - center) * (canvasSize.width * 0.5f) }
}

/** Ray casting: a point is inside when a ray from it crosses the polygon's edges an odd number of times. */
internal fun pointInsidePolygon(point: Offset, polygon: List<Offset>): Boolean {
    var inside = false
    var j = polygon.lastIndex
    for (i in polygon.indices) {
        val a = polygon[i]; val b = polygon[j]
        // Only edges that straddle the point's y are tested, which also keeps b.y - a.y from being
        // zero. The crossing's x is found by interpolation and counted when it lies right of the
        // point. Because j trails i, the first edge joins the last vertex to the first, and an
        // empty polygon returns false.
        if ((a.y > point.y) != (b.y > point.y) && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) inside = !inside
        j = i
    }
    return inside
}

/** Same vertices around their centres, unrotated: only the position may differ. */
internal fun hasSameGeometryAndOrientation(vertices: List<Offset>, slot: List<Offset>): Boolean {
    if (vertices.size != slot.size) return false
    val a = polygonCenter(vertices); val b = polygonCenter(slot)
    // Each vertex needs some slot vertex within 0.001 of it once both are measured from their
    // centres, so only position is ignored. This is not a one-to-one pairing of vertices.
    return vertices.all { v -> slot.any { s -> ((v - a) - (s - b)).getDistance() < 0.001f } }
}

@Composable
private fun ShapeBuilderGame(onWin: () -> Unit) {
    val level = shapeLevel
    val canvasSize = remember { mutableStateOf(Size.Zero) }
    // placed maps a slot index to the id of the piece in it. The drag states are passed to the
    // handler, and the drawing reads draggingId and dragCenter to follow the finger.
    val placed = remember { mutableStateOf(emptyMap<Int, Int>()) }
    val draggingId = remember { mutableStateOf<Int?>(null) }
    val originSlot = remember { mutableStateOf<Int?>(null) }
    val dragCenter = remember { mutableStateOf<Offset?>(null) }
    val grabOffset = remember { mutableStateOf(Offset.Zero) }
    val feedback = remember { mutableStateOf(level.hint) }
    // Complete when every slot holds a piece.
    LaunchedEffect(placed.value) { if (placed.value.size == level.slots.size) onWin() }
    Feedback(feedback.value)
    // The tray lies below the outline, at 0.95 of the width, so the board is a little taller than wide.
    Board("shapeBoard", 0, aspect = 0.9f) { size ->
        canvasSize.value = size
        // canvasSize is written just above during composition, so the handler sees the current
        // board size. The set of placed ids keys the pointer input, so the handler restarts with
        // fresh values whenever a piece lands or leaves.
        val placedIds = placed.value.values.toSet()
        Canvas(Modifier.fillMaxSize().pointerInput(placedIds) {
            with(ShapeBuilderDragHandler(level, placedIds, canvasSize, placed, draggingId, originSlot, dragCenter, grabOffset, feedback)) { invoke() }
        }) {
            // The white outline first, then gray slot edges, then the filled pieces on top.
            drawPolygon(targetPolygon(level.outline, size), Color.White, outline = true)
            level.slots.forEach { drawPolygon(targetPolygon(it, size), Color.Gray, outline = true) }
            level.pieces.forEachIndexed { i, piece ->
                val slot = placed.value.entries.firstOrNull { it.value == piece.id }?.key
                // A held piece follows dragCenter at full slot size, a placed piece snaps to its
                // slot's pixels, and any other piece sits half size in the tray.
                val points = when {
                    piece.id == draggingId.value && dragCenter.value != null ->
                        targetPolygon(piece.vertices, size).let { p -> val c = polygonCenter(p); p.map { it - c + dragCenter.value!! } }
                    slot != null -> targetPolygon(level.slots[slot], size)
                    else -> floatingPiecePolygon(piece, i, level.pieces.size, size)
                }
                drawPolygon(points, piece.color)
            }
        }
    }
}

// ---- Scissors -----------------------------------------------------------------------------

@Composable
private fun ScissorsGame(onWin: () -> Unit) {
    Feedback("Drag anywhere to move the scissors along the dashed line and cut every dash.")
    Board("scissorsBoard", 240) { size ->
        val centers = remember(size) { (0 until 8).map { Offset(size.width * (0.15f + it * 0.1f), size.height / 2) } }
        val scissors = remember(size) { mutableStateOf(Offset(size.width * 0.05f, size.height / 2)) }
        val erased = remember(size) { mutableStateOf(emptySet<Int>()) }
        val handler = remember(size) { ScissorsDragHandler(centers, scissors, 24f, erased) }
        // Runs the win check again each time the erased set changes.
        LaunchedEffect(erased.value) { ErasedSegmentsWinCheck(centers, onWin, erased)() }
        Canvas(Modifier.fillMaxSize().pointerInput(size) { with(handler) { invoke() } }) {
            centers.forEachIndexed { i, c ->
                if (i !in erased.value) drawLine(Color.White, c - Offset(14f, 0f), c + Offset(14f, 0f), strokeWidth = 4f)
            }
            drawCircle(Color(0xFFF43F5E), 18f, scissors.value)
        }
    }
}

// ---- Doodle and complete the drawing ------------------------------------------------------

private fun DrawScope.drawLines(lines: List<LinePath>, current: List<Offset>, currentColor: Color) {
    (lines + LinePath(current, currentColor)).forEach { line ->
        line.path.zipWithNext { a, b -> drawLine(line.color, a, b, strokeWidth = 5f) }
    }
}

@Composable
private fun DoodleGame(onWin: () -> Unit) {
    val currentPath = remember { mutableStateOf(emptyList<Offset>()) }
    val lines = remember { mutableStateOf(emptyList<LinePath>()) }
    var idea by remember { mutableStateOf("") }
    var feedback by remember { mutableStateOf("Turn the circle into something new, then name it.") }
    Feedback(feedback)
    Board("doodleBoard", 300) { size ->
        Canvas(Modifier.fillMaxSize().pointerInput(Unit, DoodleDragHandler(currentPath, lines))) {
            // The circle to transform has a radius of a fifth of the board's shorter side and is
            // outlined only.
            drawCircle(Color.White, size.minDimension / 5, center, style = Stroke(4f))
            // The in-progress path is drawn last, in blue. A path of one point draws no segment,
            // since segments come from neighbouring pairs of points.
            drawLines(lines.value, currentPath.value, Color(0xFF38BDF8))
        }
    }
    OutlinedTextField(value = idea, onValueChange = { idea = it }, label = labels.explainIdeaFieldLabel, modifier = Modifier.fillMaxWidth())
    Row {
        // Clear empties the stored lines but not a path still being drawn.
        ActionButton(onClick = { lines.value = emptyList() }, content = labels.clearLabel)
        ActionButton(onClick = {
            if (lines.value.isNotEmpty() && idea.isNotBlank()) onWin()
            else feedback = "Add at least one stroke and name your idea."
        }, content = labels.checkLabel)
    }
}

/**
 * Plain read and write accessors over a given MutableState; they hold nothing of their own.
 */
internal fun getCurrentPath(state: MutableState<List<Offset>>) = state.value
internal fun setCurrentPath(state: MutableState<List<Offset>>, value: List<Offset>) { state.value = value }
internal fun getLines(state: MutableState<List<LinePath>>) = state.value
internal fun setLines(state: MutableState<List<LinePath>>, value: List<LinePath>) { state.value = value }
internal fun getCurrentColor(state: MutableState<Color>) = state.value

@Composable
private fun CompleteTheDrawingGame(onWin: () -> Unit) {
    val currentPath = remember { mutableStateOf(emptyList<Offset>()) }
    val lines = remember { mutableStateOf(emptyList<LinePath>()) }
    val color = remember { mutableStateOf(Color(0xFFF59E0B)) }
    var feedback by remember { mutableStateOf("Half a face is drawn. Finish it in at least two colours.") }
    Feedback(feedback)
    Board("drawingBoard", 300) { size ->
        Canvas(Modifier.fillMaxSize().pointerInput(Unit, CompleteTheDrawingDragHandler(currentPath, lines, color))) {
            val r = size.minDimension / 3
            // Compose measures angles clockwise from three o'clock, so starting at 90 and sweeping
            // 180 draws the left half of the face from bottom to top. The eye sits up and to the
            // left of centre.
            drawArc(Color.White, 90f, 180f, false, center - Offset(r, r), Size(2 * r, 2 * r), style = Stroke(4f))
            drawCircle(Color.White, 8f, center + Offset(-r / 3, -r / 3))
            // Stored lines keep the colour they were drawn in; only the current path uses the
            // selected colour.
            drawLines(lines.value, currentPath.value, color.value)
        }
    }
    Row {
        listOf(Color(0xFFF59E0B), Color(0xFF22C55E), Color(0xFF38BDF8)).forEach { c ->
            Button(onClick = { color.value = c }, colors = ButtonDefaults.buttonColors(containerColor = c), modifier = Modifier.size(48.dp)) {}
        }
        ActionButton(onClick = { lines.value = emptyList() }, content = labels.clearLabel)
        ActionButton(onClick = {
            if (lines.value.map { it.color }.distinct().size >= 2) onWin()
            else feedback = "Use at least two colours to finish the drawing."
        }, content = labels.checkLabel)
    }
}

// ---- Connect dots -------------------------------------------------------------------------

private val dotLevel = DotPuzzleLevel(
    title = "Closed Loop",
    ruleBanner = "Visit every white dot once and close the loop; lines may not cross.",
    hint = "Red dots are distractors and cost a 💚.",
    dotCount = 5,
    targetLinks = 5,
    allowRevisitingDots = false,
    requireClosedLoop = true,
    forbidCrossingLines = true,
    distractorCount = 1
)

/**
 * Accessors over the given MutableState values; they hold no state of their own.
 */
internal fun getTimedOut(state: MutableState<Boolean>) = state.value
internal fun getLives(state: MutableState<Int>) = state.value
internal fun setLives(state: MutableState<Int>, value: Int) { state.value = value }
internal fun setFeedback(state: MutableState<String>, value: String) { state.value = value }
internal fun setGameOver(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun getActiveEndpoint(state: MutableState<Offset?>) = state.value
internal fun setActiveEndpoint(state: MutableState<Offset?>, value: Offset?) { state.value = value }
internal fun getVisitedNodes(state: MutableState<List<Offset>>) = state.value
internal fun setVisitedNodes(state: MutableState<List<Offset>>, value: List<Offset>) { state.value = value }
internal fun getConnectedLines(state: MutableState<List<Pair<Offset, Offset>>>) = state.value
internal fun setConnectedLines(state: MutableState<List<Pair<Offset, Offset>>>, value: List<Pair<Offset, Offset>>) { state.value = value }

/**
 * Whether segments ab and cd cross. Segments that only share an end point do not, so a path may
 * go on from the dot it reached.
 */
internal fun checkLinesIntersect(a: Offset, b: Offset, c: Offset, d: Offset): Boolean {
    if (a == c || a == d || b == c || b == d) return false
    // The z part of the cross product of (p - o) and (q - o); its sign tells which side of line op
    // the point q lies on.
    fun cross(o: Offset, p: Offset, q: Offset) = (p.x - o.x) * (q.y - o.y) - (p.y - o.y) * (q.x - o.x)
    // Each segment must have the other's ends on opposite sides. For a (0,0), b (2,2), c (0,2) and
    // d (2,0), the signs give 4 and -4, then -4 and 4, so the lines cross. A zero result counts as
    // not positive.
    return (cross(a, b, c) > 0) != (cross(a, b, d) > 0) && (cross(c, d, a) > 0) != (cross(c, d, b) > 0)
}

/** The dot's zone: the board is cut into [zoneCount] vertical bands of 1000 px. */
internal fun getDotZone(dot: Offset, zoneCount: Int): Int = (dot.x / 1000f * zoneCount).toInt().coerceIn(0, zoneCount - 1)

@Composable
private fun ConnectDotsGame(onWin: () -> Unit) {
    val level = dotLevel
    val sessionManager = SessionManager(LocalContext.current)
    val timedOut = remember { mutableStateOf(false) }
    val feedback = remember { mutableStateOf(level.ruleBanner) }
    // Lives start from the stored green coins, read once when the game first composes.
    val lives = remember { mutableStateOf(sessionManager.getGreenCoins()) }
    val gameOver = remember { mutableStateOf(false) }
    val endpoint = remember { mutableStateOf<Offset?>(null) }
    val visited = remember { mutableStateOf(emptyList<Offset>()) }
    val links = remember { mutableStateOf(emptyList<Pair<Offset, Offset>>()) }
    // Complete when the links reach the target, every dot is visited and a required loop is closed.
    LaunchedEffect(links.value) {
        // Repeated visits count once, so all five distinct dots must be present.
        val dots = visited.value.distinct().size
        if (links.value.size >= level.targetLinks && dots == level.dotCount &&
            (!level.requireClosedLoop || endpoint.value == visited.value.firstOrNull())) onWin()
    }
    Feedback(feedback.value)
    Text("${level.hint}  💚 ${lives.value}", color = Color.White)
    Board("dotsBoard", 320) { size ->
        val r = size.minDimension * 0.35f
        // Dots sit on a circle of 0.35 of the shorter side. The first is straight above centre at
        // -π/2, and the rest follow every 72° clockwise on screen, since y grows downward; for i =
        // 1 the angle is about -0.31 rad, up and to the right.
        val dots = remember(size) {
            (0 until level.dotCount).map { i -> val a = 2 * PI * i / level.dotCount - PI / 2; size.center + Offset(r * cos(a).toFloat(), r * sin(a).toFloat()) }
        }
        // Distractors start at the centre and each one sits 60 px lower than the last; with one,
        // there is a single red dot in the middle of the ring.
        val distractors = remember(size) { (0 until level.distractorCount).map { size.center + Offset(0f, it * 60f) } }
        // Keyed on size, timedOut and gameOver, so the handler restarts when any of them changes;
        // once gameOver is true the block returns and taps are no longer handled.
        Canvas(Modifier.fillMaxSize().pointerInput(size, timedOut.value, gameOver.value) {
            if (gameOver.value) return@pointerInput
            with(ConnectDotsFreelyTapHandler(timedOut, distractors, sessionManager, dots, level, dots[0], feedback, lives, gameOver, endpoint, visited, links)) { invoke() }
        }) {
            // Links are drawn first, so the valid and distractor dots cover their ends.
            links.value.forEach { (a, b) -> drawLine(Color(0xFF38BDF8), a, b, strokeWidth = 5f) }
            dots.forEach { drawCircle(Color(level.validDotColor), 14f, it) }
            distractors.forEach { drawCircle(Color(level.distractorColor), 14f, it) }
        }
    }
}

// ---- Invent a machine (a grid maze) -------------------------------------------------------

private fun passageKey(r1: Int, c1: Int, r2: Int, c2: Int): Long {
    // A cell becomes r * 1000 + c, and the smaller code goes in front, so both directions give one
    // key: (0,1)-(0,0) and (0,0)-(0,1) both give 1, and (1,2)-(1,1) gives 1001 * 1000000 + 1002.
    // Columns must stay below 1000 for the codes to stay distinct.
    val a = r1 * 1000L + c1; val b = r2 * 1000L + c2
    return minOf(a, b) * 1_000_000L + maxOf(a, b)
}

/** Whether the maze has an open passage between the two neighbouring cells, in either direction. */
internal fun hasPassage(passages: Set<Long>, r1: Int, c1: Int, r2: Int, c2: Int) = passageKey(r1, c1, r2, c2) in passages

// A 3×3 maze whose only route snakes right, down, left, down, right.
private val machineMaze = MazeGrid(
    rows = 3, cols = 3,
    passages = setOf(
        passageKey(0, 0, 0, 1), passageKey(0, 1, 0, 2), passageKey(0, 2, 1, 2), passageKey(1, 2, 1, 1),
        passageKey(1, 1, 1, 0), passageKey(1, 0, 2, 0), passageKey(2, 0, 2, 1), passageKey(2, 1, 2, 2)
    ),
    start = 0 to 0, target = 2 to 2, levelTitle = "Route the spark"
)

@Composable
private fun InventMachineGame(onWin: () -> Unit) {
    val maze = machineMaze
    val density = LocalDensity.current
    val done = remember { mutableStateOf(false) }
    // The path starts on the start cell, so last() has a cell to return on the first run.
    val path = remember { mutableStateOf(listOf(maze.start)) }
    val feedback = remember { mutableStateOf<String?>("${maze.levelTitle}: tap neighbouring cells from the top left to the bottom right.") }
    // Reaching the target only sets done; the reward waits for the Next button.
    LaunchedEffect(path.value) { if (path.value.last() == maze.target) done.value = true }
    Feedback(feedback.value ?: "")
    // Keyed on done, so the tap handler restarts once the target is reached.
    Canvas(Modifier.fillMaxWidth().aspectRatio(1f).testTag("machineBoard").background(Color(0xFF1E293B))
        .pointerInput(done.value, InventTapHandler(done, density, maze, path, feedback))) {
        // 12 dp of padding on each side, with the rest split into equal cells; a 1000 px board at
        // density 3 leaves (1000 - 72) / 3, about 309 px per cell.
        val pad = 12.dp.toPx(); val cell = (size.width - 2 * pad) / maze.cols
        for (r in 0 until maze.rows) for (c in 0 until maze.cols) {
            val on = (r to c) in path.value
            // Each cell is inset by 2 px per side, leaving gaps between cells; cells on the path
            // are green.
            drawRect(if (on) Color(0xFF22C55E) else Color(0xFF334155), Offset(pad + c * cell + 2, pad + r * cell + 2), Size(cell - 4, cell - 4))
        }
    }
    if (done.value) ActionButton(onClick = onWin, content = labels.nextArrowLabel)
}

// ---- Creative maze ------------------------------------------------------------------------

// Positions and obstacles in dp. The ball rolls from the start through each placed tool, left to
// right, to the target; a wall in the middle blocks the straight way.
private val creativeMaze = MazeLevel(
    title = "Over the wall",
    clue = "Drag the bouncer so the ball can bounce over the wall, then Run.",
    startPos = Offset(20f, 150f),
    targetPos = Offset(260f, 150f),
    toolBank = listOf("bouncer"),
    obstacles = listOf(Rect(120f, 80f, 160f, 240f))
)

/** Whether a straight roll from [a] to [b] stays clear of every obstacle (checked at 50 points). */
private fun clearRoll(a: Offset, b: Offset, obstacles: List<Rect>) =
    (0..50).none { i -> val p = a + (b - a) * (i / 50f); obstacles.any { it.contains(p) } }

@Composable
private fun CreativeMazeGame(onWin: () -> Unit) {
    val level = creativeMaze
    val density = LocalDensity.current
    val simulating = remember { mutableStateOf(false) }
    // One tool per bank entry, placed in a row 60 dp apart at y 300 dp, below the wall. All
    // positions here are in dp and are converted to pixels only when drawn.
    val tools = remember { mutableStateOf(level.toolBank.mapIndexed { i, type -> PhysicsTool(i, type, Offset(60f + i * 60f, 300f)) }) }
    val dragged = remember { mutableStateOf<Int?>(null) }
    var feedback by remember { mutableStateOf(level.clue) }
    Feedback(feedback)
    Canvas(Modifier.fillMaxWidth().height(340.dp).testTag("mazeBoard").background(Color(0xFF1E293B))
        .pointerInput(simulating.value, CreativeMazeDragHandler(simulating, density, tools, dragged))) {
        // Obstacles, start and target are stored in dp and converted with toPx here, so the layout
        // keeps its dp proportions on any density.
        level.obstacles.forEach { drawRect(Color.Gray, Offset(it.left.dp.toPx(), it.top.dp.toPx()), Size(it.width.dp.toPx(), it.height.dp.toPx())) }
        drawCircle(Color.White, 10.dp.toPx(), Offset(level.startPos.x.dp.toPx(), level.startPos.y.dp.toPx()))
        drawCircle(Color(0xFF22C55E), 14.dp.toPx(), Offset(level.targetPos.x.dp.toPx(), level.targetPos.y.dp.toPx()))
        tools.value.forEach { drawCircle(Color(0xFFF59E0B), 14.dp.toPx(), Offset(it.pos.x.dp.toPx(), it.pos.y.dp.toPx())) }
    }
    Row {
        ActionButton(onClick = {
            simulating.value = true
            val route = listOf(level.startPos) + tools.value.map { it.pos }.sortedBy { it.x } + level.targetPos
            if (route.zipWithNext().all { (a, b) -> clearRoll(a, b, level.obstacles) }) onWin()
            else { feedback = "The ball hit a wall. Reset and move the tools."; SoundEffects.playErrorSound() }
        }, content = labels.runLabel)
        // Reset clears simulating and the message but leaves the tools where they are.
        ActionButton(onClick = { simulating.value = false; feedback = level.clue }, content = labels.resetLabel)
    }
}

// ---- Prompt games -------------------------------------------------------------------------

@Composable
private fun ColumnScope.Choices(options: List<String>, chosen: (String) -> Boolean, onPick: (String) -> Unit) {
    // One full-width button per option, green when chosen reports it as picked; options are passed
    // back by their label text.
    options.forEach { option ->
        Button(
            onClick = { onPick(option) },
            colors = ButtonDefaults.buttonColors(containerColor = if (chosen(option)) Color(0xFF22C55E) else Color(0xFF334155)),
            modifier = Modifier.fillMaxWidth()
        ) { Text(option) }
    }
}

private val creatureParts = listOf(
    CreaturePart("Fins", "limbs", setOf("swim"), "🐟"),
    CreaturePart("Wings", "limbs", setOf("fly"), "🪽"),
    CreaturePart("Lantern", "head", setOf("glow"), "🏮"),
    CreaturePart("Fur", "skin", setOf("warm"), "🧶")
)
/**
 * The environment asks for swim and glow, so Fins and Lantern are needed; extra parts such as
 * Wings or Fur do no harm.
 */
private val creatureEnvironment = CreatureEnvironment("Deep Ocean", "Dark, cold water far below the waves.", setOf("swim", "glow"))

@Composable
private fun CreatureGame(onWin: () -> Unit) {
    var picked by remember { mutableStateOf(emptySet<CreaturePart>()) }
    var name by remember { mutableStateOf("") }
    var feedback by remember { mutableStateOf("${creatureEnvironment.name}: ${creatureEnvironment.description} Build a creature that lives there.") }
    Feedback(feedback)
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // Parts are shown and matched back by their emoji-and-name label, so each label must be
        // unique among the parts.
        Choices(creatureParts.map { "${it.emoji} ${it.name}" }, { label -> picked.any { "${it.emoji} ${it.name}" == label } }) { label ->
            val part = creatureParts.first { "${it.emoji} ${it.name}" == label }
            // Tapping a picked part again removes it.
            picked = if (part in picked) picked - part else picked + part
        }
        OutlinedTextField(value = name, onValueChange = { name = it }, label = labels.speciesNameFieldLabel, modifier = Modifier.fillMaxWidth())
        ActionButton(onClick = {
            val missing = creatureEnvironment.requiredTraits - picked.flatMap { it.traits }.toSet()
            feedback = when {
                // Checks run in order and the first failure sets the message. On success onWin is
                // called, and the branch yields the current message so it stays unchanged.
                missing.isNotEmpty() -> "It cannot survive yet: it needs ${missing.joinToString()}."
                // Counted after trimming, so a padded "Ox" still counts as 2.
                name.trim().length < 3 -> "Give your species a name of at least 3 characters."
                else -> { onWin(); feedback }
            }
        }, content = labels.checkLabel)
    }
}

/**
 * Its terrain and physics strings are compared exactly with the option labels below, so their
 * spelling must match one of them.
 */
private val planetScenario = PlanetScenario("Ice Giant", "Life must survive without sunlight.", "Frozen ocean", "Strong tides")

@Composable
private fun PlanetGame(onWin: () -> Unit) {
    var terrain by remember { mutableStateOf<String?>(null) }
    var physics by remember { mutableStateOf<String?>(null) }
    var rule by remember { mutableStateOf("") }
    var feedback by remember { mutableStateOf("${planetScenario.title}: ${planetScenario.constraint}") }
    Feedback(feedback)
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // One choice per row: picking an option replaces the earlier pick.
        Choices(listOf("Desert dunes", "Frozen ocean", "Lava plains"), { it == terrain }) { terrain = it }
        Choices(listOf("Low gravity", "Strong tides", "Endless day"), { it == physics }) { physics = it }
        OutlinedTextField(value = rule, onValueChange = { rule = it }, label = labels.ecosystemRuleFieldLabel, modifier = Modifier.fillMaxWidth())
        ActionButton(onClick = {
            if (terrain == planetScenario.requiredTerrain && physics == planetScenario.requiredPhysics && rule.isNotBlank()) onWin()
            else feedback = "That planet breaks the constraint: check terrain, physics and your rule."
        }, content = labels.checkLabel)
    }
}

private val writingChallenge = WritingChallenge(
    prompt = "Tell the story of a lost key in six words.",
    constraint = "Mention the key, and a door or a hand.",
    minChars = 20,
    requiredAny = listOf("door", "hand"),
    requiredAll = listOf("key")
)

@Composable
private fun WritingGame(onWin: () -> Unit) {
    val challenge = writingChallenge
    var story by remember { mutableStateOf("") }
    var feedback by remember { mutableStateOf("${challenge.prompt} ${challenge.constraint}") }
    Feedback(feedback)
    OutlinedTextField(value = story, onValueChange = { story = it }, label = labels.sixWordStoryFieldLabel, modifier = Modifier.fillMaxWidth())
    ActionButton(onClick = {
        val text = story.lowercase()
        feedback = when {
            // Counts characters after trimming, not words.
            story.trim().length < challenge.minChars -> "Too short: at least ${challenge.minChars} characters."
            // Substring tests on the lowercased text: "Keyhole" satisfies key and "handle"
            // satisfies hand, and the required words must be lowercase to match. "The key slipped
            // from my hand." is 29 characters and passes.
            challenge.requiredAll.any { it !in text } -> "It must mention: ${challenge.requiredAll.joinToString()}."
            // An empty requiredAny list skips this check.
            challenge.requiredAny.isNotEmpty() && challenge.requiredAny.none { it in text } -> "Mention one of: ${challenge.requiredAny.joinToString()}."
            else -> { onWin(); feedback }
        }
    }, content = labels.checkLabel)
}

private val patternChallenge = PatternChallenge("Mirror Garden", "symmetry", 4)

@Composable
private fun PatternGame(onWin: () -> Unit) {
    val challenge = patternChallenge
    var colored by remember { mutableStateOf(emptySet<Int>()) }
    var feedback by remember { mutableStateOf("${challenge.title}: colour at least ${challenge.minimumColored} cells of a left-right mirrored pattern.") }
    Feedback(feedback)
    // A 4×4 grid; cell i sits in row i / 4 and column i % 4.
    (0 until 4).forEach { r ->
        Row {
            (0 until 4).forEach { c ->
                val i = r * 4 + c
                Button(
                    onClick = { colored = if (i in colored) colored - i else colored + i },
                    colors = ButtonDefaults.buttonColors(containerColor = if (i in colored) Color(0xFFF59E0B) else Color(0xFF334155)),
                    modifier = Modifier.size(56.dp).testTag("cell$i")
                ) {}
            }
        }
    }
    ActionButton(onClick = {
        val mirrored = colored.all { i -> (i / 4 * 4 + 3 - i % 4) in colored }
        feedback = when {
            colored.size < challenge.minimumColored -> "Colour at least ${challenge.minimumColored} cells."
            // Any mode other than symmetry skips the mirror test.
            challenge.mode == "symmetry" && !mirrored -> "The left and right halves must mirror each other."
            else -> { onWin(); feedback }
        }
    }, content = labels.checkLabel)
}

private val choiceChallenge = ChoiceChallenge(
    prompt = "A rainy day cancels the picnic. What can it become?",
    choices = listOf("A wasted day" to false, "An indoor picnic with a blanket fort" to true, "Wait for next year" to false),
    insight = "Constraints can spark new ideas: the picnic moved, it did not end."
)

@Composable
private fun ChoiceGame(onWin: () -> Unit) {
    var feedback by remember { mutableStateOf(choiceChallenge.prompt) }
    var solved by remember { mutableStateOf(false) }
    Feedback(feedback)
    Column {
        // The chosen predicate is always false, so no option is highlighted; a right pick shows
        // the insight and the Next button.
        Choices(choiceChallenge.choices.map { it.first }, { false }) { choice ->
            if (choiceChallenge.choices.first { it.first == choice }.second) { solved = true; feedback = choiceChallenge.insight }
            else feedback = "That keeps the old frame. Try another angle."
        }
    }
    if (solved) ActionButton(onClick = onWin, content = labels.nextArrowLabel)
}

@Composable
private fun UsesGame(onWin: () -> Unit) {
    var use by remember { mutableStateOf("") }
    var uses by remember { mutableStateOf(emptyList<String>()) }
    Feedback("Find three new uses for a paperclip.")
    OutlinedTextField(value = use, onValueChange = { use = it }, label = labels.creativeUseFieldLabel, modifier = Modifier.fillMaxWidth())
    // Entries are trimmed and compared without case, so "Lock pick" followed by "lock pick " adds
    // only one. The field clears either way, and onWin is called once the list holds three
    // entries.
    ActionButton(onClick = {
        // Repeats and blanks do not count.
        if (use.isNotBlank() && uses.none { it.equals(use.trim(), ignoreCase = true) }) uses = uses + use.trim()
        use = ""
        if (uses.size >= 3) onWin()
    }, content = labels.addLabel)
    uses.forEach { Text("• $it", color = Color.White) }
}

// ---- River crossing -----------------------------------------------------------------------

/** [predator] harms [prey] when the two are left on a bank without the farmer. */
internal data class RiverConflict(val predator: String, val prey: String)

private val farmer = RiverEntity("Farmer", "👨‍🌾")
private val riverLevel = RiverLevel(
    title = "Wolf, Goat and Cabbage",
    clue = "Only the farmer rows, and the boat holds two.",
    entities = listOf(farmer, RiverEntity("Wolf", "🐺"), RiverEntity("Goat", "🐐"), RiverEntity("Cabbage", "🥬")),
    boatCapacity = 2,
    conflicts = listOf(RiverConflict("Wolf", "Goat"), RiverConflict("Goat", "Cabbage")),
    minCrossings = 7
)

@Composable
private fun RiverGame(onWin: () -> Unit) {
    val level = riverLevel
    /**
     * farSide holds who is on the far bank, and everyone else is on the near one. boatFar also
     * marks the farmer's bank, because no crossing happens without him aboard.
     */
    var farSide by remember { mutableStateOf(emptySet<RiverEntity>()) }
    var boatFar by remember { mutableStateOf(false) }
    var aboard by remember { mutableStateOf(emptySet<RiverEntity>()) }
    var crossings by remember { mutableStateOf(0) }
    var failed by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("${level.title}: ${level.clue}") }
    Feedback(feedback)
    /**
     * Only those on the boat's bank can board: at the start farSide is empty and boatFar is false,
     * so all four are listed.
     */
    val bank = level.entities.filter { (it in farSide) == boatFar }
    Text("Boat on the ${if (boatFar) "far" else "near"} bank. Tap who boards:", color = Color.White)
    Column {
        Choices(bank.map { "${it.emoji} ${it.name}" }, { label -> aboard.any { "${it.emoji} ${it.name}" == label } }) { label ->
            val e = bank.first { "${it.emoji} ${it.name}" == label }
            // Tapping toggles boarding, and a new passenger is refused once the boat holds
            // boatCapacity.
            if (e in aboard) aboard = aboard - e else if (aboard.size < level.boatCapacity) aboard = aboard + e
        }
    }
    Text("Far bank: ${farSide.joinToString(" ") { it.emoji }}", color = Color.White)
    if (failed) ActionButton(onClick = {
        farSide = emptySet(); boatFar = false; aboard = emptySet(); crossings = 0; failed = false; feedback = level.clue
    }, content = labels.retryLabel)
    else ActionButton(onClick = {
        if (farmer !in aboard) { feedback = "Only the farmer can row the boat."; return@ActionButton }
        farSide = if (boatFar) farSide - aboard else farSide + aboard
        boatFar = !boatFar; aboard = emptySet(); crossings++
        // A bank without the farmer loses to any conflict on it.
        val unattended = if (farmer in farSide) level.entities.filter { it !in farSide } else farSide.toList()
        val names = unattended.map { it.name }
        val clash = level.conflicts.firstOrNull { it.predator in names && it.prey in names }
        when {
            // A clash is checked before the full-crossing test; Retry replaces Cross until the
            // reset.
            clash != null -> { failed = true; feedback = "The ${clash.predator} got the ${clash.prey}!"; SoundEffects.playErrorSound() }
            farSide.size == level.entities.size -> {
                // minCrossings is only shown here; more crossings still win.
                feedback = "Everyone crossed in $crossings crossings (best ${level.minCrossings})."
                onWin()
            }
            else -> feedback = "Crossing $crossings done."
        }
    }, content = labels.crossLabel)
}

// ---- Hidden shape hunt --------------------------------------------------------------------

// Positions and sizes in pixels; a shape's size is its radius.
private val hiddenShapeLevels = listOf(
    HiddenShapeHuntLevel(
        title = "Spot the circle",
        instruction = "Tap the white circle; a wrong shape costs a 💚.",
        targetDescription = "white circle",
        shapes = listOf(
            DraggableShape(1, HiddenShapeType.SQUARE, Color(0xFF64748B), 35f, Offset(70f, 80f)),
            DraggableShape(2, HiddenShapeType.TRIANGLE, Color(0xFF64748B), 35f, Offset(200f, 90f)),
            DraggableShape(3, HiddenShapeType.CIRCLE, Color.White, 30f, Offset(140f, 220f), isTarget = true)
        )
    ),
    HiddenShapeHuntLevel(
        title = "Make a star",
        instruction = "Drag one triangle onto the other, then tap the star.",
        targetDescription = "yellow star",
        targetType = HiddenShapeType.STAR,
        targetColor = Color.Yellow,
        isCombineMode = true,
        shapes = listOf(
            DraggableShape(4, HiddenShapeType.TRIANGLE, Color(0xFF38BDF8), 35f, Offset(60f, 150f)),
            DraggableShape(5, HiddenShapeType.TRIANGLE, Color(0xFF38BDF8), 35f, Offset(210f, 150f))
        )
    )
)

/**
 * Accessors over the given states; the phase is read and written through the extension pair.
 */
internal fun getShapes(state: MutableState<List<DraggableShape>>) = state.value
internal fun setShapes(state: MutableState<List<DraggableShape>>, value: List<DraggableShape>) { state.value = value }
internal fun setDraggingShapeId(state: MutableState<Int>, value: Int) { state.value = value }
internal fun MutableState<Int>.getChainCombinePhase() = value
internal fun MutableState<Int>.setChainCombinePhase(phase: Int) { value = phase }

/** A shape can be hit while it is shown and not erased away. */
internal fun isShapeVisible(
    level: HiddenShapeHuntLevel,
    removedFromPileIds: List<Int>,
    shapes: MutableState<List<DraggableShape>>,
    shape: DraggableShape
) = shape.isVisible && shape.opacity > 0.05f

/** Inside the shape's circle: its size, scaled, is its radius. */
internal fun isPointInsideShape(point: Offset, shape: DraggableShape) = (point - shape.position).getDistance() <= shape.size * shape.scale

/** Scores the level (10 plus the seconds left) and opens the next one, or reports the score after the last. */
internal fun completeCurrentLevel(
    level: HiddenShapeHuntLevel,
    levels: List<HiddenShapeHuntLevel>,
    onFinished: (Int) -> Unit,
    timeRemaining: MutableState<Int>,
    score: MutableState<Int>,
    levelIdx: MutableState<Int>
) {
    // Each level adds 10 plus the seconds left, so 12 seconds left adds 22.
    score.value += 10 + timeRemaining.value
    SoundEffects.playCoinSound()
    // Before the last level, the index advances and the clock reloads from the next level's
    // timeLimit, or 0 when it has none; after the last level, the running total is reported.
    if (levelIdx.value < levels.lastIndex) {
        levelIdx.value += 1
        timeRemaining.value = levels[levelIdx.value].timeLimit ?: 0
    } else onFinished(score.value)
}

@Composable
private fun HiddenShapeHuntGame(onFinished: (Int) -> Unit) {
    val levels = hiddenShapeLevels
    val sessionManager = SessionManager(LocalContext.current)
    val levelIdx = remember { mutableStateOf(0) }
    // level follows levelIdx on each composition, so completeCurrentLevel only has to bump the
    // index.
    val level = levels[levelIdx.value]
    // Seeded with the first level's shapes; the effect below reloads them whenever the index
    // changes.
    val shapes = remember { mutableStateOf(level.shapes) }
    val removed = remember { androidx.compose.runtime.mutableStateListOf<Int>() }
    // -999: no shape is dragged.
    val dragging = remember { mutableStateOf(-999) }
    val darkRoomTouch = remember { mutableStateOf<Offset?>(null) }
    // The combine phase starts at 1 and is handed to the drag handler.
    val phase = remember { mutableStateOf(1) }
    // Seeded from the first level; later levels get their time from completeCurrentLevel.
    val timeRemaining = remember { mutableStateOf(level.timeLimit ?: 0) }
    val score = remember { mutableStateOf(0) }
    // Lives start from the stored green coins, read once.
    val lives = remember { mutableStateOf(sessionManager.getGreenCoins()) }
    val gameOver = remember { mutableStateOf(false) }
    // Launched again for each index with that composition's level; it swaps in the new shapes and
    // empties the removed list.
    LaunchedEffect(levelIdx.value) { shapes.value = level.shapes; removed.clear() }
    Feedback(if (gameOver.value) "Out of Green Hearts!" else "${level.title}: ${level.instruction}")
    Text("💚 ${lives.value}  Score: ${score.value}", color = Color.White)
    // Three pointer handlers are stacked on one board, each keyed on level so all of them restart
    // for a new level. The first gets lives, score and the level index, the second gets the
    // dragged id and the phase, and the third gets the dark room touch.
    Canvas(Modifier.fillMaxWidth().height(320.dp).testTag("huntBoard").background(Color(0xFF1E293B))
        .pointerInput(level, HiddenShapeHuntTapHandler(level, sessionManager, gameOver, shapes, removed, levels, onFinished, timeRemaining, score, levelIdx, lives))
        .pointerInput(level, HiddenShapeHuntPointerHandler(level, removed, shapes, dragging, phase, levels, onFinished, timeRemaining, score, levelIdx))
        .pointerInput(level, HiddenShapeHuntTouchHandler(level, dragging, darkRoomTouch))) {
        // In a dark room only the shapes within 80 px of the finger's light show.
        shapes.value.filter { s -> !level.isDarkRoomMode || darkRoomTouch.value?.let { (it - s.position).getDistance() < 80f } == true }.forEach {
            // Any type besides circle and square, the star included, is drawn as a triangle.
            val type = when (it.type) { HiddenShapeType.CIRCLE -> "circle"; HiddenShapeType.SQUARE -> "square"; else -> "triangle" }
            // size is a radius, so it is doubled for drawShape's full width: a 30 px circle is
            // drawn 60 px wide, matching the hit radius of isPointInsideShape at scale 1.
            drawShape(type, it.position, it.size * it.scale * 2, it.color.copy(alpha = it.opacity))
        }
    }
}
