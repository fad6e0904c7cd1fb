/*
 * SDK.onEvent forwards each event here, if a handler was given to the builder.
 */
package com.ixrevan.sns.core.data.listener

fun interface SNSEventHandler {
    fun onEvent(event: SNSEvent)
}
