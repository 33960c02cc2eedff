/*
 * Sends the edited profile and address fields to the server and applies the result to Compose
 * state. Values are read once into an UpdateProfileRequest. On success the returned user replaces
 * the shared user state and feeds the session manager, and the drawer header is refreshed. Either
 * outcome sets profileMessage.
 */
package com.dravilin.app.ui.dashboard

import androidx.compose.runtime.MutableState
import com.dravilin.app.MainActivity
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.UpdateProfileRequest
import com.dravilin.app.utils.SessionManager

internal suspend fun DashboardFragment.updateProfile(
    sessionManager: SessionManager,
    editFirstName: MutableState<String>,
    editLastName: MutableState<String>,
    editUsername: MutableState<String>,
    editMobileNumber: MutableState<String>,
    editDateOfBirth: MutableState<String>,
    editStreetAddress: MutableState<String>,
    editCity: MutableState<String>,
    editState: MutableState<String>,
    editPincode: MutableState<String>,
    editCountry: MutableState<String>,
    editLandmark: MutableState<String>,
    user: MutableState<AuthUser?>,
    profileMessage: MutableState<String?>
) {
    val streetAddr = editStreetAddress.value

    val request = UpdateProfileRequest(
        firstName = editFirstName.value,
        lastName = editLastName.value,
        username = editUsername.value,
        mobileNumber = editMobileNumber.value,
        dateOfBirth = editDateOfBirth.value,
        streetAddress = streetAddr,
        city = editCity.value,
        state = editState.value,
        pincode = editPincode.value,
        country = editCountry.value,
        landmark = editLandmark.value
    )
    val response = RetrofitClient.eqApi.updateMyProfile(request)
    if (response.isSuccessful) {
        // A successful response with no body leaves user null, so the session update below gets
        // null fields.
        user.value = response.body()
        // Fields come from the server's reply in user.value, not from the edited inputs.
        sessionManager.updateUserProfile(
            firstName = user.value?.firstName,
            lastName = user.value?.lastName,
            username = user.value?.username,
            email = user.value?.email
        )
        // Refresh the navigation drawer so it shows the updated name
        (activity as? MainActivity)?.updateDrawerHeader()
        profileMessage.value = "Profile and delivery address updated successfully."
    } else {
        // Every non-2xx status lands here, with a hint about the expected date-of-birth format.
        profileMessage.value = "Profile update failed. Use YYYY-MM-DD for date of birth."
    }
}
