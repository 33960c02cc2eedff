/*
 * Handles one location fix from LocationManager: it unregisters itself, then hands the fix to
 * processLocation together with the shared AtomicBoolean, activity, context and success callback
 * it was built with.
 */
package com.dravilin.app

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import java.util.concurrent.atomic.AtomicBoolean

class CurrentLocationListener(
    private val locationManager: LocationManager,
    private val locationProcessed: AtomicBoolean,
    private val activity: LoginActivity,
    private val context: Context,
    private val onSuccess: (String, Float, Float) -> Unit
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        // Removing updates before processing stops later fixes from calling processLocation again
        // through this listener.
        locationManager.removeUpdates(this)
        processLocation(locationProcessed, activity, context, onSuccess, location)
    }
    /**
     * Status and provider changes are ignored, so only an actual fix has any effect.
     */
    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}
}
