package com.dravilin.app.ui.games

/**
 * The kind of question a round asks; internal, as MusicalInstrumentRound holds it.
 */
internal enum class MusicalInstrumentChallenge {
    /**
     * Declaration order fixes each entry's ordinal and the order of entries.
     */
    PRESENT, FIRST, LAST, COUNT, MISSING, MIDDLE, ORDER
}
