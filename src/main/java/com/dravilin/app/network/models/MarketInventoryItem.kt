package com.dravilin.app.network.models

/**
 * Another version's name for an owned item; the community screen holds the same state as
 * InventoryItem.
 */
typealias MarketInventoryItem = InventoryItem
