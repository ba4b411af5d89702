/*
 * One user's purchase count and VIP flag; every field has a default.
 */
package com.veldatix.app

data class LeaderboardEntry(
    val id: String = "",
    val userName: String = "",
    val userWa: String = "",
    val purchaseCount: Long = 0L,
    val isVIP: Boolean = false,
)
