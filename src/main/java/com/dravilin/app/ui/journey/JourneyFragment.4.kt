package com.dravilin.app.ui.journey

import androidx.fragment.app.Fragment

class JourneyFragment : Fragment() {

    companion object {
        // Maps a lesson category, mode id or display order to its journey path and sub-mode
        fun determineJourneyAndSubMode(category: String?, modeId: String?, displayOrder: Int = 0): Pair<String, String> {
            // A null category becomes empty, leaving only mode id and order to decide.
            val catTitle = category ?: ""
            // Branches are tried top to bottom and the first match wins, so a title naming two
            // modes gets the earlier one.
            return when {
                catTitle.contains("Polymath", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000011" || displayOrder in 31..40 -> Pair("IQ", "Polymath Mode")
                // && binds tighter than ||, so an order in 21..30 counts only when the category
                // also contains "IQ". Order 25 with category "Core" falls through.
                catTitle.contains("Sage", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000006" || displayOrder in 21..30 && catTitle.contains("IQ", ignoreCase = true) -> Pair("IQ", "Sage Mode")
                catTitle.contains("Builder", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000005" || displayOrder in 11..20 && catTitle.contains("IQ", ignoreCase = true) -> Pair("IQ", "Builder Mode")
                catTitle.contains("Fog", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000004" || displayOrder in 1..10 && catTitle.contains("IQ", ignoreCase = true) -> Pair("IQ", "Fog Mode")
                catTitle.contains("Commander", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000012" || displayOrder in 131..140 -> Pair("PQ", "Commander Mode")
                catTitle.contains("Warrior", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000009" || displayOrder in 121..130 -> Pair("PQ", "Warrior Mode")
                catTitle.contains("Forge", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000008" || displayOrder in 111..120 -> Pair("PQ", "Forge Mode")
                catTitle.contains("Recovery", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000007" || displayOrder in 101..110 -> Pair("PQ", "Recovery Mode")
                // EQ modes have no order range, so with the default order of 0 they match only by
                // title or mode id.
                catTitle.contains("Monk", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000003" -> Pair("EQ", "Monk Mode")
                catTitle.contains("Transition", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000002" -> Pair("EQ", "Transition Mode")
                catTitle.contains("God", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000010" -> Pair("EQ", "God Mode")
                catTitle.contains("Devil", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000013" -> Pair("EQ", "Devil Mode")
                catTitle.contains("Lost", ignoreCase = true) || modeId == "00000000-0000-0000-0000-000000000001" -> Pair("EQ", "Lost Mode")
                else -> Pair("EQ", "Lost Mode")
            }
        }

        // Global states to remember user active sub-modes across the App session
        var lastSelectedPath: String = "EQ"
        var lastSelectedEqSubMode: String = "Lost Mode"
        var lastSelectedIqSubMode: String = "Fog Mode"
        var lastSelectedPqSubMode: String = "Recovery Mode"
        var lastSelectedLessonId: String? = null

        public fun updateActiveSelection(category: String?, modeId: String?, displayOrder: Int = 0, lessonId: String? = null) {
            val (path, subMode) = determineJourneyAndSubMode(category, modeId, displayOrder)
            lastSelectedPath = path
            // Only the chosen path's sub-mode changes; the other paths keep their last values.
            when (path) {
                "EQ" -> lastSelectedEqSubMode = subMode
                "IQ" -> lastSelectedIqSubMode = subMode
                "PQ" -> lastSelectedPqSubMode = subMode
            }
            // A null or blank lesson id keeps the previous lesson rather than clearing it.
            if (!lessonId.isNullOrBlank()) {
                lastSelectedLessonId = lessonId
            }
        }
    }
}
