/*
 * Carries the notes text as a Gson-serialized JSON body under the key "notes".
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class BookExpertRequest(@SerializedName("notes") val notes: String)
