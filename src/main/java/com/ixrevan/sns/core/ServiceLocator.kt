/*
 * Keeps the verification service's per-session data for the screen. The view model fills strings,
 * dictionaries and agreement from each applicant answer. StringResourceRepository looks a string
 * up there by its resource name and falls back to the app's resources. instance keeps a single
 * locator and replaces it when a different session arrives.
 */
package com.ixrevan.sns.core

import android.content.Context
import androidx.annotation.StringRes
import com.google.gson.Gson
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.data.model.Agreement

/** What a verification session knows: the service's strings, dictionaries and agreement. */
class ServiceLocator private constructor(private val context: Context, val session: SNSSession) {
    var strings: Map<String, String> = emptyMap()
    var dictionaries: Map<String, Map<String, String>> = emptyMap()
    var agreement: Agreement? = null

    /**
     * True until the service's strings have been stored, and also when the service sent an empty
     * map.
     */
    val isMissingTranslations: Boolean
        get() = strings.isEmpty()

    val gson = Gson()

    val stringResourceRepository = StringResourceRepository()

    /**
     * Looks strings up by the resource's entry name, so a resource named x is found under the key
     * x in strings.
     */
    inner class StringResourceRepository {
        /** The service's string for the resource's name, else the app's own string. */
        fun getString(@StringRes id: Int): CharSequence =
            strings[context.resources.getResourceEntryName(id)] ?: context.getString(id)
    }

    companion object {
        /**
         * Only the latest locator is kept, so switching back to an earlier session builds a fresh
         * one with empty strings. Sessions compare by value because SNSSession is a data class, so
         * a session read back from the intent still finds the same locator.
         */
        private var current: ServiceLocator? = null

        /** One locator a session: a new session starts with a new one. */
        fun instance(context: Context, session: SNSSession): ServiceLocator =
            current?.takeIf { it.session == session }
                ?: ServiceLocator(context.applicationContext, session).also { current = it }
    }
}
