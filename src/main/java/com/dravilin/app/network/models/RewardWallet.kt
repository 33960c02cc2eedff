package com.dravilin.app.network.models

/**
 * Another version's name for the coin wallet; the community screen holds the same state as
 * UserProgress.
 */
typealias RewardWallet = UserProgress
