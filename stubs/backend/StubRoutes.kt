// Backend replacement (test side only, never shipped): its control paths under <origin>/stub/,
// for tests and people: reset the store to the seed, read the e-mail outbox, revoke a token, read
// a table. They go over HTTP because each Robolectric sandbox loads its own copy of these classes
// while one server per JVM holds the store.
package com.dravilin.stubs.backend

fun Router.stubRoutes() {
    route("POST", "reset") { call ->
        call.store.reset()
        mapOf("message" to "Store reset to the seed")
    }
    // ?to=<address> keeps only the mails sent to it.
    route("GET", "outbox") { call ->
        call.store.outbox.filter { mail -> call.query["to"]?.equals(mail.to, ignoreCase = true) ?: true }
    }
    route("POST", "revoke") { call ->
        if (!call.store.revoke(call.body.required("token"))) throw ApiException(404, "No such token")
        mapOf("message" to "Token revoked")
    }
    route("GET", "tables/{name}") { call -> call.store.table(call.params.getValue("name")) }
}
