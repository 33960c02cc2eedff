/*
 * Returns checkpoint media items sorted ascending by displayOrder; sortedBy is stable, so items
 * with equal displayOrder keep their original list order.
 */
package com.dravilin.app.ui.lessons

import com.dravilin.app.network.models.CheckpointMediaItem

internal fun List<CheckpointMediaItem>.sortedByDisplayOrder(): List<CheckpointMediaItem> =
    sortedBy { it.displayOrder }
