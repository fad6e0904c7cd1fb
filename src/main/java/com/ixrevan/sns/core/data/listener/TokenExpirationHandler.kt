/*
 * Gives one retry: the returned token is tried once and the handler is not asked again.
 */
package com.ixrevan.sns.core.data.listener

/** Asked for a new access token when the service refuses the current one; a blank one gives up. */
fun interface TokenExpirationHandler {
    fun onTokenExpired(): String?
}
