/*
 * Fetches inventory from the API; a missing response body becomes an empty list.
 */
package com.dravilin.app.ui.market

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.InventoryItem

internal suspend fun fetchInventory(): List<InventoryItem> = RetrofitClient.eqApi.getInventory().body().orEmpty()
