package com.dravilin.app.network.models

/**
 * Public coin settings. The leaderboard only loads this and hands it on, reading no field yet, so
 * Gson skips every key of the reply.
 */
class CoinSettingsDto
