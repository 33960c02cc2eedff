/*
 * Declares a plain enum of twenty-five constants with no fields or methods, whose ordinal values
 * follow declaration order.
 */
package com.dravilin.app.ui.games

enum class ConstraintBreakerMechanic {
    DISABLED_BTN,
    MAX_VAL_OVERRIDE,
    OUT_OF_BOUNDS,
    TIME_TRAVEL,
    CHECKBOX_STEAL,
    Z_INDEX_CLIP,
    ALPHA_HACK,
    SCROLL_LOCK,
    TEXT_EDIT,
    PADDING_BREAK,
    GRAVITY_INVERT,
    COLOR_FILTER,
    PROGRESS_CHEAT,
    DIALOG_JAIL,
    EVENT_CONSUME,
    SCALE_CONSTRAINT,
    ANIM_FREEZE,
    LAYOUT_WEIGHT,
    FONT_ESCAPE,
    DARK_MODE_EXPLOIT,
    NOTIF_STEAL,
    PERMISSION_DENY,
    KEYBOARD_BLOCK,
    ORIENT_LOCK,
    /**
     * This is the last constant, at ordinal 24; adding new constants after it keeps existing
     * ordinals, while inserting or reordering shifts them.
     */
    CODE_INJECT
}
