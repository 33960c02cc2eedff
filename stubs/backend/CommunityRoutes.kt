// Backend replacement (test side only, never shipped): the community feed (community/*), the
// admin market (market/*), the Baharse vendor shop (baharse/*), and the caller's inventory and
// orders. Coins are spent from the caller's wallet (the user's "progress"): a market item costs its
// "cost" in its "priceCurrency" (the seed keeps "thirdPartyPrice"/"currencyType", which the Market
// screen shows, equal to them), a vendor product its "coinCost" in its "coinType". Every order
// starts as "requested" and waits for an admin to fulfil it.
package com.dravilin.stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDateTime
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Vendors farther than this from the caller's location are not offered. */
private const val BAHARSE_RADIUS_KM = 25.0

private fun now(): String = LocalDateTime.now().withNano(0).toString()

/** Posts and comments have numeric ids (the app reads them as Long). */
private fun nextLongId(rows: List<JsonObject>): Long = (rows.maxOfOrNull { it.get("id").asLong } ?: 0L) + 1

private fun Call.post(id: String): JsonObject =
    store.table("communityPosts").find { it.get("id").asString == id } ?: throw ApiException(404, "Post not found")

private fun Call.withComments(post: JsonObject): JsonObject = post.deepCopy().apply {
    add("comments", JsonArray().apply {
        store.table("communityComments").filter { it.get("postId").asLong == post.get("id").asLong }.forEach(::add)
    })
}

private fun Call.displayName(): String =
    listOfNotNull(user.str("firstName"), user.str("lastName")).joinToString(" ").ifBlank { user.str("username")!! }

/** Takes [amount] coins of [currency] ("yellow", "blue", "green") from the caller's wallet, or refuses. */
private fun Call.spend(currency: String, amount: Int): JsonObject {
    val progress = user.getAsJsonObject("progress")
    if (currency !in listOf("yellow", "blue", "green")) throw ApiException(400, "Unknown currency $currency")
    val field = "${currency}Coins"
    if (progress.int(field) < amount) throw ApiException(400, "Not enough $currency coins: $amount needed")
    progress.addProperty(field, progress.int(field) - amount)
    return progress.deepCopy().apply { addProperty("userId", user.str("id")) }
}

private fun Call.newOrder(fields: Map<String, Any?>, item: JsonObject): JsonObject = JsonObject().apply {
    addProperty("id", store.newId("mp"))
    addProperty("userId", user.str("id"))
    addProperty("quantity", 1)
    addProperty("status", "requested")
    addProperty("purchasedAt", now())
    for ((name, value) in fields) {
        when (value) {
            is Number -> addProperty(name, value)
            else -> addProperty(name, value?.toString())
        }
    }
    add("item", item)
}.also { store.table("marketPurchases") += it }

/** Great-circle distance in km. */
private fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
    return 6371.0 * 2 * atan2(sqrt(a), sqrt(1 - a))
}

fun Router.communityRoutes() {
    route("GET", "community/posts") { call ->
        call.store.table("communityPosts").sortedByDescending { it.str("createdAt") }.map { call.withComments(it) }
    }
    // Only admins publish; their posts carry the admin mark. Anyone may post a game challenge (the
    // games screen's Share).
    route("POST", "community/posts") { call ->
        val admin = call.user.str("role") == "admin"
        if (!admin && call.body.get("isChallenge")?.asBoolean != true) throw ApiException(403, "Only admins can publish posts")
        val posts = call.store.table("communityPosts")
        JsonObject().apply {
            addProperty("id", nextLongId(posts))
            addProperty("title", call.body.required("title"))
            addProperty("author", call.displayName())
            addProperty("topic", call.body.required("topic"))
            addProperty("body", call.body.required("body"))
            addProperty("likes", 0)
            addProperty("isAdmin", admin)
            addProperty("isEvent", false)
            addProperty("allowComments", call.body.get("allowComments")?.asBoolean ?: false)
            addProperty("isChallenge", call.body.get("isChallenge")?.asBoolean ?: false)
            addProperty("gameMode", call.body.str("gameMode"))
            addProperty("score", call.body.int("score"))
            addProperty("createdAt", now())
        }.also { posts += it }.let { call.withComments(it) }
    }
    route("POST", "community/posts/{id}/comment") { call ->
        val post = call.post(call.params.getValue("id"))
        if (post.get("allowComments")?.asBoolean != true) throw ApiException(403, "Comments are closed on this post")
        val comments = call.store.table("communityComments")
        JsonObject().apply {
            addProperty("id", nextLongId(comments))
            addProperty("postId", post.get("id").asLong)
            addProperty("author", call.displayName())
            addProperty("body", call.body.required("body"))
            addProperty("createdAt", now())
        }.also { comments += it }
    }

    route("GET", "market/items") { call -> call.store.table("marketItems") }
    route("POST", "market/purchase/{itemId}") { call ->
        val item = call.store.table("marketItems").find { it.str("id") == call.params.getValue("itemId") }
            ?: throw ApiException(404, "Market item not found")
        val currency = item.str("priceCurrency") ?: "yellow"
        val cost = item.int("cost")
        // Stock is checked before the coins are taken, so a refusal leaves the wallet as it was.
        if (item.int("stock") <= 0) throw ApiException(400, "Out of stock")
        val wallet = call.spend(currency, cost)
        item.addProperty("stock", item.int("stock") - 1)
        val purchase = call.newOrder(
            mapOf("itemId" to item.str("id"), "totalCost" to cost, "currencyType" to currency, "fulfillmentChannel" to "manual"),
            item.deepCopy(),
        )
        // The reward lands in the inventory at once; a second one of the same item adds to its count.
        val inventory = call.store.table("inventory")
        val owned = inventory.find { it.str("userId") == call.user.str("id") && it.str("itemId") == item.str("id") }
            ?: JsonObject().apply {
                addProperty("id", call.store.newId("inv"))
                addProperty("userId", call.user.str("id"))
                addProperty("itemId", item.str("id"))
                addProperty("itemName", item.str("name"))
                addProperty("itemType", item.str("category"))
                addProperty("quantity", 0)
                addProperty("sourceType", "market")
                addProperty("acquiredAt", now())
            }.also { inventory += it }
        owned.addProperty("quantity", owned.int("quantity") + 1)
        mapOf("purchase" to purchase, "inventoryItem" to owned, "wallet" to wallet)
    }
    route("GET", "market/inventory") { call -> call.store.table("inventory").filter { it.str("userId") == call.user.str("id") } }
    route("GET", "market/orders") { call ->
        call.store.table("marketPurchases").filter { it.str("userId") == call.user.str("id") }.sortedByDescending { it.str("purchasedAt") }
    }

    // Vendors near ?lat=&lng=, nearest first; without both coordinates no area is known and none are offered.
    route("GET", "baharse/products") { call ->
        val lat = call.query["lat"]?.toDoubleOrNull()
        val lng = call.query["lng"]?.toDoubleOrNull()
        if (lat == null || lng == null) return@route emptyList<JsonObject>()
        call.store.table("baharseProducts")
            .map { it.deepCopy().apply { addProperty("distanceKm", Math.round(distanceKm(lat, lng, it.get("latitude").asDouble, it.get("longitude").asDouble) * 10) / 10.0) } }
            .filter { it.get("distanceKm").asDouble <= BAHARSE_RADIUS_KM }
            .sortedBy { it.get("distanceKm").asDouble }
    }
    route("POST", "baharse/purchase") { call ->
        val product = call.store.table("baharseProducts").find { it.int("id") == call.body.int("productId") }
            ?: throw ApiException(404, "Product not found")
        val coinType = product.str("coinType") ?: "blue"
        if (call.body.str("coinType") != coinType) throw ApiException(400, "This product is sold for $coinType coins")
        if (product.int("stockCount") <= 0) throw ApiException(400, "Out of stock")
        val wallet = call.spend(coinType, product.int("coinCost"))
        product.addProperty("stockCount", product.int("stockCount") - 1)
        val purchase = call.newOrder(
            mapOf(
                "totalCost" to product.int("coinCost"), "currencyType" to coinType, "fulfillmentChannel" to "baharse",
                "providerName" to product.str("store"), "providerProductId" to product.str("id"),
            ),
            JsonObject().apply {
                addProperty("name", product.str("name"))
                addProperty("category", product.str("category"))
            },
        )
        mapOf("purchase" to purchase, "wallet" to wallet)
    }
}
