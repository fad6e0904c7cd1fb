/*
 * Session events: the step is initiated once the applicant loads and completed when it is approved
 * or finally rejected.
 */
package com.ixrevan.sns.core.data.listener

/** What happens in a verification session, reported to [SNSEventHandler]. */
sealed class SNSEvent {
    class SNSEventStepInitiated : SNSEvent()

    class SNSEventStepCompleted : SNSEvent()
}
