package com.dravilin.app.network

import com.dravilin.app.network.models.ApiError
import com.dravilin.app.network.models.CreateCommentRequest
import com.dravilin.app.network.models.CreatePostRequest
import com.dravilin.app.network.models.LoginRequest
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import retrofit2.Response

/** The community and vendor rules the screens rest on, through the app's RetrofitClient as Asha (a student). */
class CommunityBackendTest {
    @get:Rule
    val backend = BackendRule()

    @Before
    fun logIn() = runBlocking {
        val token = RetrofitClient.authApi.login(LoginRequest(email = "asha@example.com", password = "asha-pass-1")).body()!!.accessToken
        RetrofitClient.tokenProvider = { token }
    }

    @After
    fun signOut() {
        RetrofitClient.tokenProvider = null
    }

    private fun refusal(response: Response<*>) =
        response.code() to Gson().fromJson(response.errorBody()!!.string(), ApiError::class.java).message

    @Test
    fun onlyAdminsPublish() = runBlocking {
        val response = RetrofitClient.eqApi.createCommunityPost(CreatePostRequest("Hi", "Wins", "Hello", allowComments = true))
        assertEquals(403 to "Only admins can publish posts", refusal(response))
        assertEquals(3, Backend.table("communityPosts").size)
    }

    @Test
    fun aPostWithCommentsOffRefusesOne() = runBlocking {
        // Post 2 ("Breathing before exams") is seeded with allowComments false.
        val response = RetrofitClient.eqApi.commentCommunityPost(id = 2, request = CreateCommentRequest(body = "Thanks"))
        assertEquals(403 to "Comments are closed on this post", refusal(response))
    }

    @Test
    fun vendorsNeedALocationAndOnlyNearbyOnesAreOffered() = runBlocking {
        assertEquals(emptyList<Int>(), RetrofitClient.eqApi.getBaharseProducts().body()!!.map { it.id })
        // From central Delhi only the Delhi vendor is in reach.
        assertEquals(listOf(103), RetrofitClient.eqApi.getBaharseProducts(lat = 28.61, lng = 77.2).body()!!.map { it.id })
    }
}
