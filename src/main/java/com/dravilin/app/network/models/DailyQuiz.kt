package com.dravilin.app.network.models

/**
 * Another version's name for a daily quiz entry; the community screen holds these states as
 * DailyQuizStatus, so the name stands for the same class.
 */
typealias DailyQuiz = DailyQuizStatus
