package com.dravilin.app.ui.games

/**
 * Private, so this enum is visible only within this file.
 */
private enum class MusicalInstrumentChallenge {
    /**
     * Declaration order fixes each entry's ordinal and the order of entries.
     */
    PRESENT, FIRST, LAST, COUNT, MISSING, MIDDLE, ORDER
}
