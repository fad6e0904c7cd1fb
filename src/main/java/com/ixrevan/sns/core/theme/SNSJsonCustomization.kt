/*
 * Stored in SNSMobileSDK.customization; apply may be handed a null view.
 */
package com.ixrevan.sns.core.theme

import android.view.View

/** A customization of the SDK's look, applied to each screen's views. */
interface SNSJsonCustomization {
    fun apply(view: View?)
}
