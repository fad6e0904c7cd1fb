/*
 * Loads the applicant for the launched SDK's session, retrying once with a renewed token. On
 * success it stores the answer in the locator, publishes it to the activity and drives the SDK's
 * events and state. Ready is set before the applicant's own state, so the state handler first sees
 * Initial to Ready, then Ready to the mapped status.
 */
package com.ixrevan.sns.core.presentation

import androidx.lifecycle.MutableLiveData
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.listener.SNSEvent
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.presentation.base.SNSViewModel
import com.ixrevan.sns.core.presentation.base.SNSViewModelWithSettings
import com.ixrevan.sns.server.VerificationServer

/** What the verification service answers for an applicant. */
class SNSApplicant(
    val status: String,
    val strings: Map<String, String>?,
    val dictionaries: Map<String, Map<String, String>>?,
    val agreement: Agreement?,
    val hideLogo: Boolean
)

class SNSVerificationViewModel : SNSViewModel(), SNSViewModelWithSettings {
    override val shouldHideLogo = MutableLiveData<Boolean>()

    val applicant = MutableLiveData<SNSApplicant>()

    private var loaded = false

    /** Asks the service for the session's applicant once and reports the answer to the launched SDK. */
    fun load(locator: ServiceLocator) {
        // With no launched SDK there is nowhere to report, so nothing loads and loaded stays
        // false, which lets a later call try again.
        val sdk = SNSMobileSDK.current ?: return
        if (loaded) return
        // Set before the request, so a failed load is not retried on the next resume.
        loaded = true
        try {
            // A null answer is treated as a refused token. The handler's token is then tried once;
            // if the handler returns null or a blank string such as "", there is no retry and the
            // state becomes Unauthorized.
            val json = VerificationServer.applicant(locator.session.accessToken)
                ?: sdk.tokenHandler?.onTokenExpired()?.takeIf { it.isNotBlank() }?.let { VerificationServer.applicant(it) }
            if (json == null) {
                sdk.state = SNSSDKState.Failed.Unauthorized(SecurityException("The access token was refused"))
                return
            }
            // Gson fills fields whose names match the JSON keys. Missing maps stay null and leave
            // the locator's earlier values in place.
            val answer = locator.gson.fromJson(json, SNSApplicant::class.java)
            answer.strings?.let { locator.strings = it }
            answer.dictionaries?.let { locator.dictionaries = it }
            answer.agreement?.let { locator.agreement = it }
            // LiveData.setValue must run on the main thread, which holds because the activity
            // calls load from onPostResume.
            shouldHideLogo.value = answer.hideLogo
            applicant.value = answer

            sdk.onEvent(SNSEvent.SNSEventStepInitiated())
            sdk.state = SNSSDKState.Ready
            // Matching is exact against simple class names: "Approved" maps to Approved, while
            // "approved" or an unlisted name becomes Failed.Unknown.
            val state = applicantStates.firstOrNull { it.toString() == answer.status }
                ?: SNSSDKState.Failed.Unknown(IllegalStateException("Unknown status " + answer.status))
            sdk.state = state
            // Only the two final decisions count as a completed step.
            if (state == SNSSDKState.Approved || state == SNSSDKState.FinallyRejected) {
                sdk.onEvent(SNSEvent.SNSEventStepCompleted())
            }
        } catch (e: Exception) {
            // Any exception, whether from the request, the JSON parse or a handler, ends in
            // Failed.Unknown carrying that exception.
            sdk.state = SNSSDKState.Failed.Unknown(e)
        }
    }

    /**
     * Ready is not in this list, so a status of "Ready" maps to Failed.Unknown, while "Initial"
     * maps to Initial.
     */
    private val applicantStates = listOf(
        SNSSDKState.Initial, SNSSDKState.Incomplete, SNSSDKState.Pending, SNSSDKState.TemporarilyDeclined,
        SNSSDKState.FinallyRejected, SNSSDKState.Approved, SNSSDKState.ActionCompleted
    )
}
