// Backend replacement (test side only, never shipped): what the main shell calls: the wallet in
// users/me/progress, the delivery location, and the green-heart refill paid in yellow coins.
package com.dravilin.stubs.backend

private const val MAX_GREEN_COINS = 5
private const val YELLOW_PER_GREEN = 10

fun Router.shellRoutes() {
    route("GET", "users/me/progress") { call ->
        call.user.getAsJsonObject("progress").deepCopy().apply {
            addProperty("id", "p-${call.user.str("id")}")
            addProperty("userId", call.user.str("id"))
        }
    }
    route("PATCH", "users/me/delivery-location") { call ->
        val latitude = call.body.get("latitude")?.asDouble
        val longitude = call.body.get("longitude")?.asDouble
        if (latitude == null || longitude == null || latitude !in -90.0..90.0 || longitude !in -180.0..180.0) {
            throw ApiException(400, "latitude and longitude must be valid coordinates")
        }
        call.body.required("label")
        call.user.add("deliveryLocation", call.body.deepCopy())
        call.user.publicUser()
    }
    route("POST", "health-coins/purchase") { call ->
        val progress = call.user.getAsJsonObject("progress")
        val missing = MAX_GREEN_COINS - progress.int("greenCoins")
        val cost = missing * YELLOW_PER_GREEN
        if (missing <= 0) throw ApiException(400, "Green hearts are already full")
        if (progress.int("yellowCoins") < cost) {
            throw ApiException(400, "Not enough yellow coins: $cost needed for $missing green hearts")
        }
        progress.addProperty("yellowCoins", progress.int("yellowCoins") - cost)
        progress.addProperty("greenCoins", MAX_GREEN_COINS)
        mapOf(
            "message" to "Refilled $missing green hearts for $cost yellow coins",
            "greenCoins" to MAX_GREEN_COINS,
            "maxGreenCoins" to MAX_GREEN_COINS,
            "yellowCoins" to progress.int("yellowCoins"),
        )
    }
}
