/*
 * Fetches the inventory from eqApi; a null response body or any thrown Exception yields an empty
 * list.
 */
package com.dravilin.app.ui.community

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.InventoryItem

// ----- Inventory -----

suspend fun inventoryReq(): List<InventoryItem> = try {
    RetrofitClient.eqApi.getInventory().body() ?: emptyList()
} catch (_: Exception) { emptyList() }
