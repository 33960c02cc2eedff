/*
 * Lists the nature walk animals, each with the name shown for it.
 */
package com.dravilin.app.ui.games

internal enum class NatureAnimal(val displayName: String) {
    BIRD("Bird"),
    CAT("Cat"),
    OWL("Owl"),
    DOG("Dog"),
    CRICKET("Cricket"),
}
