/*
 * Holds the current user's id, nickname, avatar and background paths, and a nullable premium
 * value.
 */
package net.dorteno.core.models

data class UserInfo(
    val id: Long,
    val nickname: String,
    val avatar_path: String,
    val background_path: String,
    val premium: Long?,
)
