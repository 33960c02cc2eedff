/*
 * Sends a delivery location to the backend, using the one location string as the label, the street
 * address and the city.
 */
package com.dravilin.app

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.UpdateDeliveryLocationRequest

internal suspend fun saveLocationToBackend(
    lat: Float,
    lng: Float,
    location: String
): Unit {
    // runCatching hides any thrown failure and the response is never checked, so the caller gets
    // no sign of whether the location was saved.
    runCatching {
        RetrofitClient.eqApi.updateDeliveryLocation(
            UpdateDeliveryLocationRequest(
                lat.toDouble(),
                lng.toDouble(),
                label = location,
                streetAddress = location,
                city = location
            )
        )
    }
}
