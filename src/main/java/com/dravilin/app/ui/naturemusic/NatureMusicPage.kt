/*
 * Enumerates three nature-music page values: CHOOSE, RECORDED and CREATE_OWN.
 */
package com.dravilin.app.ui.naturemusic

internal enum class NatureMusicPage { CHOOSE, RECORDED, CREATE_OWN }
