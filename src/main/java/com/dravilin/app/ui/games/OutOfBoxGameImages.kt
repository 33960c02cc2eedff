/*
 * Maps everyday object names to drawable resource ids, matching loosely on substrings.
 */
package com.dravilin.app.ui.games

import com.dravilin.app.R

object OutOfBoxGameImages {
    private val objectImageMap = mapOf(
        "chair" to R.drawable.game_obj_chair,
        "water bottle" to R.drawable.game_obj_water_bottle,
        "book" to R.drawable.game_obj_book,
        "cup" to R.drawable.game_obj_cup,
        "blanket" to R.drawable.game_obj_blanket,
        "pencil" to R.drawable.game_obj_pencil,
        "plate" to R.drawable.game_obj_plate,
        "towel" to R.drawable.game_obj_towel,
        "window" to R.drawable.game_obj_window,
        "clock" to R.drawable.game_obj_clock,
        "shoe" to R.drawable.game_obj_shoe,
        "umbrella" to R.drawable.game_obj_umbrella,
        "guitar" to R.drawable.game_obj_guitar
    )

    fun getImageForObject(objectName: String): Int? {
        val name = objectName.lowercase().trim()
        // The name is lowercased and trimmed, and the first key it contains wins, so "Red Cup"
        // gives the cup image and an unmatched name gives null. mapOf keeps insertion order, so
        // earlier keys are tried first.
        return objectImageMap.entries.firstOrNull { name.contains(it.key) }?.value
    }
}
