package com.dravilin.app.network.models

/**
 * Per-question feedback of a quiz attempt. No field is read yet: entries are only collected and
 * handed to the feedback list, so Gson skips every key.
 */
class QuizFeedback
