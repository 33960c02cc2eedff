// Backend replacement (test side only, never shipped): the events/* paths. Events are rows of the
// "events" table; a registration is a row of "eventRegistrations" that registering adds and
// cancelling removes. Each listed event carries its registrations, from which the app tells
// whether the caller is registered.
package com.dravilin.stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private fun Call.activeEvent(id: String): JsonObject =
    store.table("events").find { it.str("id") == id && it.get("isActive")?.asBoolean != false }
        ?: throw ApiException(404, "Event not found")

private fun Call.ownRegistration(eventId: String): JsonObject? =
    store.table("eventRegistrations").find { it.str("eventId") == eventId && it.str("userId") == user.str("id") }

fun Router.eventRoutes() {
    // Active events, soonest first.
    route("GET", "events") { call ->
        call.store.table("events").filter { it.get("isActive")?.asBoolean != false }.sortedBy { it.str("startAt") }.map { event ->
            event.deepCopy().apply {
                add("registrations", JsonArray().apply {
                    call.store.table("eventRegistrations").filter { it.str("eventId") == event.str("id") }.forEach(::add)
                })
            }
        }
    }
    route("POST", "events/{eventId}/register") { call ->
        val event = call.activeEvent(call.params.getValue("eventId"))
        if (call.ownRegistration(event.str("id")!!) != null) throw ApiException(400, "Already registered for this event")
        JsonObject().apply {
            addProperty("id", call.store.newId("er"))
            addProperty("eventId", event.str("id"))
            addProperty("userId", call.user.str("id"))
            addProperty("status", "registered")
            addProperty("rewardClaimed", false)
        }.also { call.store.table("eventRegistrations") += it }
    }
    route("POST", "events/{eventId}/cancel") { call ->
        val event = call.activeEvent(call.params.getValue("eventId"))
        val registration = call.ownRegistration(event.str("id")!!) ?: throw ApiException(400, "Not registered for this event")
        call.store.table("eventRegistrations").remove(registration)
        mapOf("message" to "Registration cancelled", "eventId" to event.str("id"))
    }
}
