/*
 * The verification view model fills shouldHideLogo from each applicant answer's hideLogo.
 */
package com.ixrevan.sns.core.presentation.base

import androidx.lifecycle.LiveData

/** A view model that knows the service's settings for the screen. */
interface SNSViewModelWithSettings {
    val shouldHideLogo: LiveData<Boolean>
}
