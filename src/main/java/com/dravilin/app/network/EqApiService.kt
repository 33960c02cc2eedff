/*
 * Declares the app's REST endpoints beyond sign-in, covering profile, gurukul, awards, community,
 * events, market, lessons, quizzes, checkups, devil journey and games. Every method is a suspend
 * call returning a Retrofit Response, so an HTTP error status arrives as a value whose body() is
 * null and must be checked, while connection failures still throw. Paths carry no leading slash,
 * so they resolve beneath the /api/ segment of the base URL. No method sets a token itself: the
 * shared client's interceptor adds the bearer header whenever a token exists, and that header
 * alone identifies the user on routes such as users/me.
 */
package com.dravilin.app.network

import com.dravilin.app.network.models.Achievement
import com.dravilin.app.network.models.ActiveUsersMilestonesResponse
import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.BaharseProduct
import com.dravilin.app.network.models.BookExpertRequest
import com.dravilin.app.network.models.BookExpertResponse
import com.dravilin.app.network.models.CheckpointExerciseCompletionResponse
import com.dravilin.app.network.models.CheckpointResponse
import com.dravilin.app.network.models.CheckupResult
import com.dravilin.app.network.models.CheckupSubmission
import com.dravilin.app.network.models.CoinSettingsDto
import com.dravilin.app.network.models.CommunityComment
import com.dravilin.app.network.models.CommunityPost
import com.dravilin.app.network.models.CreateCommentRequest
import com.dravilin.app.network.models.CreatePostRequest
import com.dravilin.app.network.models.DailyLog
import com.dravilin.app.network.models.DailyLogRequest
import com.dravilin.app.network.models.DailyLogResponse
import com.dravilin.app.network.models.DailyLoginResponse
import com.dravilin.app.network.models.DailyQuizStatus
import com.dravilin.app.network.models.DevilJourneyStatus
import com.dravilin.app.network.models.DevilTodayTasks
import com.dravilin.app.network.models.ExerciseSubmissionRequest
import com.dravilin.app.network.models.Expert
import com.dravilin.app.network.models.GameResult
import com.dravilin.app.network.models.GameResultRequest
import com.dravilin.app.network.models.GameResultResponse
import com.dravilin.app.network.models.GurukulProfile
import com.dravilin.app.network.models.HealthCoinsPurchaseResponse
import com.dravilin.app.network.models.ImageUploadResponse
import com.dravilin.app.network.models.InventoryItem
import com.dravilin.app.network.models.LeaderboardEntry
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.LessonCheckpointProgressResponse
import com.dravilin.app.network.models.LessonProgressRequest
import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.network.models.MessageResponse
import com.dravilin.app.network.models.MoralityGateRequest
import com.dravilin.app.network.models.MoralityGateResult
import com.dravilin.app.network.models.NatureMusicTrack
import com.dravilin.app.network.models.NetworkEvent
import com.dravilin.app.network.models.NetworkEventRegistration
import com.dravilin.app.network.models.PublicProfile
import com.dravilin.app.network.models.PurchaseBaharseRequest
import com.dravilin.app.network.models.PurchaseResponse
import com.dravilin.app.network.models.Quiz
import com.dravilin.app.network.models.QuizAttempt
import com.dravilin.app.network.models.QuizAttemptRequest
import com.dravilin.app.network.models.QuizAttemptResult
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.network.models.TiersResponse
import com.dravilin.app.network.models.TodayCheckupResponse
import com.dravilin.app.network.models.UpdateDeliveryLocationRequest
import com.dravilin.app.network.models.UpdateProfileRequest
import com.dravilin.app.network.models.UserAchievement
import com.dravilin.app.network.models.UserBadge
import com.dravilin.app.network.models.UserCheckup
import com.dravilin.app.network.models.UserLesson
import com.dravilin.app.network.models.UserProgress
import com.dravilin.app.network.models.WeeklyScholarsResponse
import com.dravilin.app.network.models.XPSummary

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface EqApiService {

    // ── Profile ───────────────────────────────────────────────────────────────

    @GET("auth/me")
    suspend fun getMe(): Response<AuthUser>

    /**
     * The converter uses a default Gson, which leaves null fields of the request out of the JSON,
     * so a partial PATCH sends only the fields that are set. The updated AuthUser comes back in
     * the body.
     */
    @PATCH("users/me/profile")
    suspend fun updateMyProfile(
        @Body request: UpdateProfileRequest
    ): Response<AuthUser>

    /**
     * This also answers with the full updated AuthUser, so callers can refresh the cached user
     * from this reply.
     */
    @PATCH("users/me/delivery-location")
    suspend fun updateDeliveryLocation(
        @Body request: UpdateDeliveryLocationRequest
    ): Response<AuthUser>

    @Multipart
    @POST("users/me/payment-qr")
    suspend fun uploadPaymentQR(
        @Part file: MultipartBody.Part
    ): Response<ImageUploadResponse>

    /**
     * Built like the payment QR upload; only the path differs.
     */
    @Multipart
    @POST("users/me/exercise-image")
    suspend fun uploadExerciseImage(
        @Part file: MultipartBody.Part
    ): Response<ImageUploadResponse>

    @GET("users/me/progress")
    suspend fun getMyProgress(): Response<UserProgress>

    @GET("achievements/user")
    suspend fun getUserAchievements(): Response<List<UserAchievement>>

    /**
     * Although this route is under public/, the request still gets the bearer header whenever a
     * token exists, because the interceptor applies to every call.
     */
    @GET("public/nature-music")
    suspend fun getNatureMusic(): Response<List<NatureMusicTrack>>

    @POST("gurukul/morality-gate")
    suspend fun submitMoralityGate(
        @Body request: MoralityGateRequest
    ): Response<MoralityGateResult>

    @GET("gurukul/profile")
    suspend fun getGurukulProfile(): Response<GurukulProfile>

    @GET("gurukul/weekly-scholars")
    suspend fun getWeeklyScholars(): Response<WeeklyScholarsResponse>

    @GET("gurukul/experts/recommended")
    suspend fun getRecommendedExperts(
        @Query("category") category: String? = null,
        @Query("need") need: String? = null
    ): Response<List<Expert>>

    /**
     * expertId is URL-encoded into the path, so an id containing a slash is sent as %2F inside one
     * segment rather than splitting the route.
     */
    @POST("gurukul/experts/{expertId}/book")
    suspend fun bookExpert(
        @Path("expertId") expertId: String,
        @Body request: BookExpertRequest
    ): Response<BookExpertResponse>

    @GET("gurukul/skill-tree")
    suspend fun getSkillTree(): Response<List<SkillNode>>

    // ── Awards & leaderboard ──────────────────────────────────────────────────

    @GET("achievements")
    suspend fun getAchievements(): Response<List<Achievement>>

    /**
     * With the defaults the request is users/leaderboard?scope=global&metric=xp; any other values
     * are passed through unchecked.
     */
    @GET("users/leaderboard")
    suspend fun getLeaderboard(
        @Query("scope") scope: String = "global",
        @Query("metric") metric: String = "xp"
    ): Response<List<LeaderboardEntry>>

    @GET("users/active-users-milestones")
    suspend fun getActiveUsersMilestones(): Response<ActiveUsersMilestonesResponse>

    @GET("users/{userId}/public-profile")
    suspend fun getPublicProfile(
        @Path("userId") userId: String
    ): Response<PublicProfile>

    @GET("users/tiers")
    suspend fun getTiers(): Response<TiersResponse>

    // ── Community ─────────────────────────────────────────────────────────────

    @GET("community/posts")
    suspend fun getCommunityPosts(): Response<List<CommunityPost>>

    @POST("community/posts")
    suspend fun createCommunityPost(
        @Body request: CreatePostRequest
    ): Response<CommunityPost>

    /**
     * The reply is an untyped map, and Gson reads its JSON numbers as Double. A count of 5
     * therefore arrives as 5.0 and needs conversion before use as an Int.
     */
    @POST("community/posts/{id}/like")
    suspend fun likeCommunityPost(
        @Path("id") id: Long
    ): Response<Map<String, Any>>

    /**
     * Post ids here are Long, while events, market items and lessons take String ids.
     */
    @POST("community/posts/{id}/comment")
    suspend fun commentCommunityPost(
        @Path("id") id: Long,
        @Body request: CreateCommentRequest
    ): Response<CommunityComment>

    // ── Events ────────────────────────────────────────────────────────────────

    @GET("events")
    suspend fun getEvents(): Response<List<NetworkEvent>>

    @POST("events/{eventId}/register")
    suspend fun registerEvent(
        @Path("eventId") eventId: String
    ): Response<NetworkEventRegistration>

    /**
     * Unlike registerEvent's typed reply, this one is an untyped map whose numbers arrive as
     * Double.
     */
    @POST("events/{eventId}/cancel")
    suspend fun cancelEventRegistration(
        @Path("eventId") eventId: String
    ): Response<Map<String, Any>>

    // ── Market ────────────────────────────────────────────────────────────────

    @GET("market/items")
    suspend fun getMarketItems(): Response<List<MarketItem>>

    @GET("market/items/{itemId}")
    suspend fun getMarketItem(
        @Path("itemId") itemId: String
    ): Response<MarketItem>

    /**
     * No body is sent: the path alone names the item, and the buyer is whoever the attached token
     * identifies.
     */
    @POST("market/purchase/{itemId}")
    suspend fun purchaseItem(
        @Path("itemId") itemId: String
    ): Response<PurchaseResponse>

    @GET("market/inventory")
    suspend fun getInventory(): Response<List<InventoryItem>>

    @GET("market/orders")
    suspend fun getMarketOrders(): Response<List<MarketPurchase>>

    /**
     * Each coordinate is dropped when null. So lat = 12.5 with lng null sends
     * baharse/products?lat=12.5, and both null sends no query at all.
     */
    @GET("baharse/products")
    suspend fun getBaharseProducts(
        @Query("lat") lat: Double? = null,
        @Query("lng") lng: Double? = null
    ): Response<List<BaharseProduct>>

    /**
     * Shares PurchaseResponse with purchaseItem, but names the product in a request body rather
     * than in the path.
     */
    @POST("baharse/purchase")
    suspend fun purchaseBaharseItem(
        @Body req: PurchaseBaharseRequest
    ): Response<PurchaseResponse>

    @GET("public/coin-settings")
    suspend fun getPublicCoinSettings(): Response<CoinSettingsDto>

    @POST("health-coins/purchase")
    suspend fun purchaseHealthCoins(): Response<HealthCoinsPurchaseResponse>

    @POST("xp/daily-login")
    suspend fun recordDailyLogin(): Response<DailyLoginResponse>

    // ── Lessons ───────────────────────────────────────────────────────────────

    @GET("lessons/summary")
    suspend fun getLessonSummaries(): Response<List<Lesson>>

    @GET("lessons/mode/{modeId}")
    suspend fun getLessonsByMode(
        @Path("modeId") modeId: String
    ): Response<List<Lesson>>

    /**
     * A slug of summary yields exactly the URL of getLessonSummaries, so the two requests cannot
     * be told apart.
     */
    @GET("lessons/{slug}")
    suspend fun getLessonBySlug(
        @Path("slug") slug: String
    ): Response<Lesson>

    @GET("lessons/user/my-lessons")
    suspend fun getUserLessons(): Response<List<UserLesson>>

    @POST("lessons/{lessonId}/start")
    suspend fun startLesson(
        @Path("lessonId") lessonId: String
    ): Response<UserLesson>

    /**
     * Null fields of the LessonProgressRequest are left out of the JSON by the default Gson, and
     * the updated UserLesson comes back.
     */
    @PATCH("lessons/{lessonId}/progress")
    suspend fun updateLessonProgress(
        @Path("lessonId") lessonId: String,
        @Body request: LessonProgressRequest
    ): Response<UserLesson>

    // ── Quizzes ───────────────────────────────────────────────────────────────

    @GET("quizzes/daily")
    suspend fun getDailyQuizzes(): Response<List<DailyQuizStatus>>

    /**
     * A quizId of daily, history or devil yields the same URLs as getDailyQuizzes, getQuizHistory
     * and getDevilQuizzes.
     */
    @GET("quizzes/{quizId}")
    suspend fun getQuiz(
        @Path("quizId") quizId: String
    ): Response<Quiz>

    @POST("quizzes/{quizId}/attempt")
    suspend fun submitQuizAttempt(
        @Path("quizId") quizId: String,
        @Body request: QuizAttemptRequest
    ): Response<QuizAttemptResult>

    @GET("quizzes/history")
    suspend fun getQuizHistory(): Response<List<QuizAttempt>>

    // ── Daily Checkup ─────────────────────────────────────────────────────────

    @GET("checkup/today")
    suspend fun getTodayCheckup(): Response<TodayCheckupResponse>

    @POST("checkup/submit")
    suspend fun submitCheckup(
        @Body request: CheckupSubmission
    ): Response<CheckupResult>

    @GET("checkup/history")
    suspend fun getCheckupHistory(): Response<List<UserCheckup>>

    // ── Devil Mode ────────────────────────────────────────────────────────────

    @GET("quizzes/devil")
    suspend fun getDevilQuizzes(): Response<List<DailyQuizStatus>>

    @GET("devil-journey/status")
    suspend fun getDevilJourneyStatus(): Response<DevilJourneyStatus>

    @POST("devil-journey/check-day")
    suspend fun checkDevilDay(): Response<DevilTodayTasks>

    @GET("devil-journey/leaderboard")
    suspend fun getDevilLeaderboard(): Response<List<LeaderboardEntry>>

    /**
     * The map is serialised as a flat JSON object, so mapOf("k" to "v") becomes {"k":"v"}. This
     * signature fixes no keys, and the reply is an untyped map whose numbers arrive as Double.
     */
    @POST("devil-journey/streak-revive")
    suspend fun streakRevive(
        @Body body: Map<String, String>
    ): Response<Map<String, Any>>

    @POST("devil-journey/referral-claim")
    suspend fun referralClaim(): Response<Map<String, Any>>

    /**
     * Takes the same ExerciseSubmissionRequest as the checkpoint variant, but returns the lesson's
     * updated UserLesson instead of a checkpoint result.
     */
    @POST("lessons/{lessonId}/exercise/complete")
    suspend fun completeExercise(
        @Path("lessonId") lessonId: String,
        @Body request: ExerciseSubmissionRequest
    ): Response<UserLesson>

    @GET("lessons/{lessonId}/checkpoints/progress")
    suspend fun getLessonCheckpointProgress(
        @Path("lessonId") lessonId: String
    ): Response<LessonCheckpointProgressResponse>

    @GET("lessons/{lessonId}/checkpoints/{checkpointId}")
    suspend fun getLessonCheckpoint(
        @Path("lessonId") lessonId: String,
        @Path("checkpointId") checkpointId: String
    ): Response<CheckpointResponse>

    /**
     * Both ids are URL-encoded into their own path segments. The lesson-level completeExercise
     * route differs only in lacking the checkpoints/{checkpointId} part.
     */
    @POST("lessons/{lessonId}/checkpoints/{checkpointId}/exercise/complete")
    suspend fun completeCheckpointExercise(
        @Path("lessonId") lessonId: String,
        @Path("checkpointId") checkpointId: String,
        @Body request: ExerciseSubmissionRequest
    ): Response<CheckpointExerciseCompletionResponse>

    /**
     * The read route is plural daily-logs, while submitDailyLog posts to singular daily-log.
     */
    @GET("gurukul/daily-logs")
    suspend fun getDailyLogs(): Response<List<DailyLog>>

    @POST("gurukul/daily-log")
    suspend fun submitDailyLog(
        @Body request: DailyLogRequest
    ): Response<DailyLogResponse>

    @GET("badges/user")
    suspend fun getUserBadges(): Response<List<UserBadge>>

    @POST("achievements/unlock/{slug}")
    suspend fun unlockAchievement(
        @Path("slug") slug: String
    ): Response<UserAchievement>

    /**
     * Shares the games/results path with getGameResults; only the HTTP verb separates recording
     * from listing.
     */
    @POST("games/results")
    suspend fun recordGameResult(
        @Body request: GameResultRequest
    ): Response<GameResultResponse>

    @GET("games/results")
    suspend fun getGameResults(): Response<List<GameResult>>

    @GET("games/results/{modeId}")
    suspend fun getGameResultsByMode(
        @Path("modeId") modeId: String
    ): Response<List<GameResult>>

    @GET("xp/summary")
    suspend fun getXPSummary(): Response<XPSummary>

    // ── Account lifecycle ─────────────────────────────────────────────────────

    @POST("users/me/account-deletion-request")
    suspend fun requestAccountDeletion(): Response<MessageResponse>
}
