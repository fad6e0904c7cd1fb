/*
 * The states an SDK moves through, each one reported to the state handler. The view model maps the
 * service's status string onto a state by comparing it with toString.
 */
package com.ixrevan.sns.core.data.model

/** The SDK's state; the applicant's states are named as the verification service names them. */
sealed class SNSSDKState {
    object Initial : SNSSDKState()
    object Ready : SNSSDKState()
    object Incomplete : SNSSDKState()
    object Pending : SNSSDKState()
    object TemporarilyDeclined : SNSSDKState()
    object FinallyRejected : SNSSDKState()
    object Approved : SNSSDKState()
    object ActionCompleted : SNSSDKState()

    sealed class Failed(val exception: Throwable?) : SNSSDKState() {
        class Unauthorized(exception: Throwable?) : Failed(exception)

        class Unknown(exception: Throwable?) : Failed(exception)
    }

    /**
     * Gives the bare class name, such as "Pending", which an applicant status string must equal
     * exactly to map onto that state.
     */
    override fun toString(): String = javaClass.simpleName
}
