package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

// Deferred call that hands its captured values to the sound mind gym lambda body.
class ExternalSyntheticLambda64(
    val text: String,
    val flag: Boolean,
    val holder: Ref.ObjectRef<*>,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? {
        // All four states share one type, so swapping their order here still compiles but passes
        // the wrong state.
        return soundMindGymLambda64(text, flag, holder, firstState, secondState, thirdState, fourthState)
    }
}
