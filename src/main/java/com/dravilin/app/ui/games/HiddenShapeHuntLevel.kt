package com.dravilin.app.ui.games

import androidx.compose.ui.graphics.Color

/**
 * Définit les niveaux du jeu Hidden Shape Hunt.
 */
internal data class HiddenShapeHuntLevel(
    val title: String,
    val instruction: String,
    val targetDescription: String,
    val targetType: HiddenShapeType = HiddenShapeType.CIRCLE,
    val targetColor: Color = Color.White,
    val shapes: List<DraggableShape>,
    val timeLimit: Int? = null,
    // Modes de jeu activables par niveau.
    val isLayeredMode: Boolean = false,
    val isCoverMode: Boolean = false,
    val isGhostMode: Boolean = false,
    val isCombineMode: Boolean = false,
    val isFootprintMode: Boolean = false,
    val isLongPressMode: Boolean = false,
    val isSunRevealMode: Boolean = false,
    val isEraseMode: Boolean = false,
    val isResizeMode: Boolean = false,
    val isRotateMode: Boolean = false,
    val isDarkRoomMode: Boolean = false,
    val isOffScreenMode: Boolean = false,
    val isSplitMode: Boolean = false,
    val isMetaTextMode: Boolean = false,
    val isNumericInputMode: Boolean = false,
    // Réponse numérique correcte pour le mode numericInput.
    val correctNumericAnswer: Int = 5,
    val isChainCombineMode: Boolean = false,
    val isCamouflageMode: Boolean = false,
    val isSizeImposterMode: Boolean = false,
    val isGravityMode: Boolean = false,
    val isColorDrainMode: Boolean = false,
    val isDoubleTapMode: Boolean = false,
    val isDecoyInstructionMode: Boolean = false,
    val isNegativeSpaceMode: Boolean = false,
    val decoyTargetType: HiddenShapeType = HiddenShapeType.CIRCLE,
    val decoyTargetColor: Color = Color.Blue,
    val hideCounter: Boolean = false,
)
