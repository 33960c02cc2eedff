/*
 * Defines the four mixer steps in order; each title carries its step number and each instruction
 * tells the user what to pick.
 */
package com.dravilin.app.ui.naturemusic

enum class MixerCategory(val title: String, val instruction: String) {
    ENVIRONMENT("1. Choose your environment", "Select at least one base atmosphere."),
    ANIMAL("2. Add animals", "Layer one or more natural calls."),
    INSTRUMENT("3. Add instruments", "Build a calm solo or a complete band."),
    BRAINWAVE("4. Add brainwave tones", "Headphones provide the clearest stereo beat effect."),
}
