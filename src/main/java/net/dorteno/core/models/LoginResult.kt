/*
 * Holds a login response: a success flag, a reason, deletion details and a restore flag. The
 * companion's constants are the reason strings to compare against.
 */
package net.dorteno.core.models

data class LoginResult(
    val result: Boolean,
    val reason: String,
    val delete_reason: String,
    val can_be_restored: Boolean
) {
    companion object {
        const val REASON_DELETED = "deleted"
        const val REASON_TOO_MANY_ATTEMPTS = "too_many_attempts"
        const val REASON_INVALID_CREDENTIALS = "invalid_credentials"
    }
}
