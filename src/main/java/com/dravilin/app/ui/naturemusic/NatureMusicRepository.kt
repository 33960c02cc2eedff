/*
 * Fetches nature music tracks from the network API, turning a non-2xx response or any thrown
 * exception into a failed Result; a null body becomes an empty list, and tracks are sorted by
 * displayOrder.
 */
package com.dravilin.app.ui.naturemusic

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.NatureMusicTrack

class NatureMusicRepository {
    suspend fun loadRecordedTracks(): Result<List<NatureMusicTrack>> =
        runCatching {
            val response = RetrofitClient.eqApi.getNatureMusic()
            if (!response.isSuccessful) error("Music service returned ${response.code()}.")
            response.body().orEmpty().sortedBy { it.displayOrder }
        }
}
