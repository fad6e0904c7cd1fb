/*
 * Collects what a verification run needs and starts the verification screen with it. Builder
 * gathers the access token, locale, debug flag, config and handlers, and build packs token, locale
 * and debug flag into an SNSSession. launch stores the instance in current before it starts the
 * activity with that session in its intent. The view model reaches the handlers through current:
 * assigning state calls the state handler, and onEvent calls the event handler. dismiss sends a
 * close broadcast that only the host app's own package receives.
 */
package com.ixrevan.sns.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.content.res.AppCompatResources
import com.ixrevan.sns.core.common.SNSLogTree
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.data.listener.SNSEvent
import com.ixrevan.sns.core.data.listener.SNSEventHandler
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.listener.SNSStateChangedHandler
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler
import com.ixrevan.sns.core.data.model.SNSInitConfig
import com.ixrevan.sns.core.data.model.SNSInvalidParametersException
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.presentation.SNSVerificationActivity
import com.ixrevan.sns.core.theme.SNSJsonCustomization
import java.util.Locale

/** The identity-verification SDK: build an [SDK] with [Builder], then launch its screen. */
object SNSMobileSDK {

    /** The SDK whose screen was launched last; the screen reports to its handlers. */
    internal var current: SDK? = null

    val logTree = SNSLogTree()

    var customization: SNSJsonCustomization? = null

    /**
     * Default resolver, which recognises only the close icon's name: "default/close" gives the
     * bundled sns_ic_close drawable, and any other key gives null.
     */
    val iconHandler: SNSIconHandler = object : SNSIconHandler {
        override fun onResolveIcon(context: Context, key: String) =
            if (key == SNSIconHandler.SNSCommonIcons.CLOSE.imageName) {
                AppCompatResources.getDrawable(context, R.drawable.sns_ic_close)
            } else {
                null
            }
    }

    /**
     * False until some SDK has been launched, because current stays null before launch runs.
     */
    @JvmStatic
    fun isDebug(): Boolean = current?.session?.isDebug == true

    class Builder(private val activity: Activity) {
        /**
         * Starts blank, so build refuses a builder on which withAccessToken was never called.
         */
        private var accessToken = ""
        private var tokenHandler: TokenExpirationHandler? = null
        private var debug = false
        private var conf: SNSInitConfig? = null
        /**
         * Read once when the builder is created, so a later change of the default locale does not
         * reach this builder unless withLocale is called.
         */
        private var locale: Locale = Locale.getDefault()
        private var eventHandler: SNSEventHandler? = null
        private var stateHandler: SNSStateChangedHandler? = null

        fun withAccessToken(accessToken: String, onTokenExpiration: TokenExpirationHandler) = apply {
            this.accessToken = accessToken
            tokenHandler = onTokenExpiration
        }

        fun withDebug(debug: Boolean) = apply { this.debug = debug }

        fun withConf(conf: SNSInitConfig) = apply { this.conf = conf }

        fun withLocale(locale: Locale) = apply { this.locale = locale }

        fun withEventHandler(handler: SNSEventHandler) = apply { eventHandler = handler }

        fun withStateChangedHandler(handler: SNSStateChangedHandler) = apply { stateHandler = handler }

        @Throws(SNSInvalidParametersException::class)
        fun build(): SDK {
            // isBlank also refuses a token made only of spaces, not just an empty one.
            if (accessToken.isBlank()) {
                throw SNSInvalidParametersException("The access token is blank")
            }
            // The session's theme is always null here. A null tokenHandler means that a refused
            // token ends the load with no retry.
            return SDK(activity, SNSSession(accessToken, locale, debug, null), conf, tokenHandler, eventHandler, stateHandler)
        }
    }

    class SDK internal constructor(
        private val activity: Activity,
        val session: SNSSession,
        val conf: SNSInitConfig?,
        internal val tokenHandler: TokenExpirationHandler?,
        private val eventHandler: SNSEventHandler?,
        private val stateHandler: SNSStateChangedHandler?
    ) {
        /** Each change is reported to the state handler, the first one from Initial. */
        var state: SNSSDKState = SNSSDKState.Initial
            /**
             * The handler runs after the field has changed, so reading state inside it gives the
             * new value. It also fires when the same state is assigned twice.
             */
            internal set(value) {
                val previous = field
                field = value
                stateHandler?.onStateChanged(previous, value)
            }

        internal fun onEvent(event: SNSEvent) {
            eventHandler?.onEvent(event)
        }

        fun launch() {
            // Must come before startActivity, because the view model's load returns at once while
            // current is null.
            current = this
            activity.startActivity(Intent(activity, SNSVerificationActivity::class.java).putExtra("sns_extra_session", session))
        }

        /** Closes the verification screen. */
        fun dismiss() {
            // setPackage limits delivery to receivers in the host app's own package.
            activity.sendBroadcast(Intent("com.ixrevan.sns.intent.ACTION_CLOSE").setPackage(activity.packageName))
        }
    }
}
