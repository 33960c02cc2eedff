/*
 * Exposes the dashboard load as a top-level suspend function. It takes each piece of screen state
 * as its own MutableState and passes all twenty-three, in the same order, to
 * DashboardFragment.loadDashboard. It adds no logic of its own, and the caller keeps ownership of
 * every holder.
 */
package com.dravilin.app.ui.dashboard

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.GurukulProfile
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.UserAchievement
import com.dravilin.app.network.models.UserBadge
import com.dravilin.app.network.models.UserLesson
import com.dravilin.app.network.models.UserProgress
import com.dravilin.app.network.models.XPSummary

/**
 * The expression body means the result and any exception are exactly those of loadDashboard, and
 * as a suspend function it must run inside a coroutine. Arguments are positional, so reordering
 * one list without the other silently swaps same-typed states, such as the eleven edit strings.
 */
internal suspend fun loadDashboardLambda(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    loginMessage: MutableState<String?>,
    user: MutableState<AuthUser?>,
    progress: MutableState<UserProgress?>,
    xp: MutableState<XPSummary?>,
    achievements: MutableState<List<UserAchievement>>,
    achievementCount: MutableState<Int>,
    badges: MutableState<List<UserBadge>>,
    userLessons: MutableState<List<UserLesson>>,
    allLessons: MutableState<List<Lesson>>,
    gurukulProfile: MutableState<GurukulProfile?>,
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
    editLandmark: MutableState<String>
) = DashboardFragment.loadDashboard(
    loading, error, loginMessage, user, progress, xp,
    achievements, achievementCount, badges, userLessons, allLessons, gurukulProfile,
    editFirstName, editLastName, editUsername, editMobileNumber, editDateOfBirth,
    editStreetAddress, editCity, editState, editPincode, editCountry, editLandmark
)
