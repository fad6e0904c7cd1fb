/*
 * Base for the SDK's screens. onCreate applies the theme, debug logging, layout, toolbar,
 * localized texts and JSON customization in a fixed order. It also carries the session across
 * recreation through the intent and the saved state. While resumed, a broadcast receiver closes
 * the screen on the close action, which clears cached translations and the agreement from shared
 * preferences. Subclasses save translations through the protected save methods, and onStart reads
 * them back when the service locator reports them missing.
 */
package com.ixrevan.sns.core.presentation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.SNSLogTree
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.common.goneIf
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.presentation.base.SNSViewModel
import com.ixrevan.sns.core.presentation.base.SNSViewModelWithSettings
import com.ixrevan.sns.core.theme.SNSJsonCustomization
import com.ixrevan.sns.core.widget.SNSToolbarView
import org.json.JSONObject
import timber.log.Timber

abstract class BaseActivity<VM : SNSViewModel> : AppCompatActivity() {

    /**
     * Built on first access from the intent's session. onCreate touches it first when reading the
     * theme, so the intent must already carry the session extra then.
     */
    val serviceLocator: ServiceLocator by lazy { ServiceLocator.instance(this, session) }

    protected abstract val viewModel: VM

    @get:LayoutRes
    protected abstract val layoutId: Int

    /**
     * Looked up on every access. It is null when the current layout has no view with this id.
     */
    protected val toolbarView: SNSToolbarView?
        get() = findViewById(R.id.sns_toolbar)

    // Finishes the screen when the SDK broadcasts a close request
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or any other action falls through the when without effect.
            when (intent?.action) {
                "com.ixrevan.sns.intent.ACTION_CLOSE" -> {
                    Timber.d("ACTION_CLOSE received. Finishing...")
                    onClose()
                }
            }
        }
    }

    val session: SNSSession
        get() = intent.getParcelableExtra("sns_extra_session")!!

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so that inflated views pick it
        // up.
        val theme = serviceLocator.session.theme
        if (theme != null) {
            setTheme(theme)
        } else {
            setTheme(R.style.Theme_SNSCore)
        }

        if (SNSMobileSDK.isDebug()) {
            Timber.v("${this::class.java.simpleName}.onCreate")
        }

        // Runs before super.onCreate and setContentView, so overrides cannot rely on views or
        // restored fragments.
        init()

        // Copies a saved session back into the intent, so later reads of session see it after
        // recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("sns_extra_session")) {
            (savedInstanceState.getParcelable<Parcelable>("sns_extra_session") as? SNSSession)?.let {
                intent.putExtra("sns_extra_session", it)
            }
        }
        super.onCreate(savedInstanceState)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        setContentView(layoutId)

        initToolbar()

        val poweredTv =
            findViewById<TextView?>(R.id.sns_powered)?.apply { text = getTextResource(R.string.sns_general_poweredBy) }

        (viewModel as? SNSViewModelWithSettings)?.shouldHideLogo?.observe(this) {
            // Only view models with settings can hide the label; other screens keep it visible.
            poweredTv?.goneIf(it)
        }

        // The progress text is shown only when the resolved string is non-empty. An empty string
        // ends the let chain with null, so the elvis branch hides the view.
        getTextResource(R.string.sns_general_progress_text).takeIf { it.isNotEmpty() }?.let {
            findViewById<TextView?>(R.id.sns_progress_text)?.apply {
                visibility = View.VISIBLE
                text = it
            }
        } ?: findViewById<TextView?>(R.id.sns_progress_text)?.apply { visibility = View.GONE }

        // Applied to the content root after the layout is inflated, then handed to the subclass
        // hook.
        SNSMobileSDK.customization?.let {
            it.apply(findViewById<View>(android.R.id.content))
            onApplyCustomization(it)
        }
    }

    protected open fun onApplyCustomization(customization: SNSJsonCustomization) = Unit

    override fun onDestroy() {
        if (SNSMobileSDK.isDebug()) {
            Timber.v("${this::class.java.simpleName}.onDestroy")
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored so that the next onCreate can restore it into the intent.
        outState.putParcelable("sns_extra_session", serviceLocator.session)
    }

    @CallSuper
    protected open fun init() {
        if (!SNSMobileSDK.isDebug()) {
            return
        }
        // Debug builds only: every planted SNSLogTree is uprooted before the SDK tree is planted,
        // so creating screens repeatedly does not stack trees.
        Timber.forest().mapNotNull {
            it as? SNSLogTree
        }.forEach {
            Timber.uproot(it)
        }
        Timber.plant(SNSMobileSDK.logTree)
    }

    protected open fun onClose() {
        // All three cached entries share one preference file, so the next restore finds nothing.
        applicationContext.getSharedPreferences(SNS_PREFS, Context.MODE_PRIVATE)?.let {
            it.edit {
                remove(SNS_STRINGS)
            }
        }
        applicationContext.getSharedPreferences(SNS_PREFS, Context.MODE_PRIVATE)?.let {
            it.edit {
                remove(SNS_DICTIONARIES)
            }
        }
        applicationContext.getSharedPreferences(SNS_PREFS, Context.MODE_PRIVATE)?.let {
            it.edit {
                remove(SNS_AGREEMENT)
            }
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Registered only between onResume and onPause, so a close broadcast sent while the screen
        // is paused is not received.
        registerReceiver(broadcastReceiver, IntentFilter("com.ixrevan.sns.intent.ACTION_CLOSE"))
    }

    override fun onPause() {
        unregisterReceiver(broadcastReceiver)
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        // Restores what the save methods stored, replacing the locator's strings, dictionaries and
        // agreement together.
        if (serviceLocator.isMissingTranslations) {
            serviceLocator.strings = restoreStrings()
            serviceLocator.dictionaries = restoreDictionaries()
            serviceLocator.agreement = restoreAgreement()
        }
    }

    protected fun saveStrings(strings: Map<String, String>) {
        // Stored as one JSON object string keyed by string id.
        applicationContext.getSharedPreferences(SNS_PREFS, Context.MODE_PRIVATE)
            ?.edit { putString(SNS_STRINGS, JSONObject(strings).toString()) }
    }

    protected fun saveDictionaries(dictionary: Map<String, Map<String, String>>) {
        applicationContext.getSharedPreferences(SNS_PREFS, Context.MODE_PRIVATE)
            ?.edit { putString(SNS_DICTIONARIES, JSONObject(dictionary).toString()) }
    }

    private fun restoreStrings(): Map<String, String> {
        val res = mutableMapOf<String, String>()
        applicationContext.getSharedPreferences(SNS_PREFS, Context.MODE_PRIVATE)
            ?.getString(SNS_STRINGS, null)?.let { jsonStr ->
                val json = JSONObject(jsonStr)
                // Returns an empty map when nothing is stored. For example, a stored {"a":"b"}
                // gives a map with a → b.
                json.keys().forEach { res[it] = json.getString(it) }
            }
        return res
    }

    protected fun saveAgreement(agreement: Agreement) {
        applicationContext.getSharedPreferences(SNS_PREFS, Context.MODE_PRIVATE)
            ?.edit { putString(SNS_AGREEMENT, serviceLocator.gson.toJson(agreement)) }
    }

    private fun restoreAgreement(): Agreement? =
        try {
            // Any read or parse failure gives null instead of an exception.
            applicationContext.getSharedPreferences(SNS_PREFS, Context.MODE_PRIVATE)
                ?.getString(SNS_AGREEMENT, null)
                ?.let { serviceLocator.gson.fromJson(it, Agreement::class.java) }
        } catch (e: Exception) {
            null
        }

    private fun restoreDictionaries(): Map<String, Map<String, String>> {
        val res = mutableMapOf<String, Map<String, String>>()
        applicationContext.getSharedPreferences(SNS_PREFS, Context.MODE_PRIVATE)
            ?.getString(SNS_DICTIONARIES, null)?.let { jsonStr ->
                val json = JSONObject(jsonStr)
                json.keys().forEach { key ->
                    val childMap = mutableMapOf<String, String>()
                    // Each top-level value is read as a string and parsed again as its own object.
                    // For example, {"c":{"DE":"x"}} gives c → {DE → x}. Parse errors are not
                    // caught here.
                    val child = JSONObject(json.getString(key))
                    child.keys().forEach { childKey ->
                        childMap[childKey] = child.getString(childKey)
                    }
                    res[key] = childMap
                }
            }
        return res
    }

    protected open fun initToolbar() {
        toolbarView?.setOnCloseButtonClickListener { onBackPressed() }
        // Every fragment attach refreshes the icon, so the toolbar follows the fragment that is
        // shown.
        supportFragmentManager.addFragmentOnAttachListener { _, _ -> updateCloseIcon() }
        updateCloseIcon()
    }

    protected open fun updateCloseIcon() {
        // Uses the icon of the BaseFragment in sns_container, or the common close icon when there
        // is none.
        val icon =
            (supportFragmentManager.findFragmentById(R.id.sns_container) as? BaseFragment)?.closeButtonIcon
                ?: SNSIconHandler.SNSCommonIcons.CLOSE.imageName
        toolbarView?.setCloseButtonDrawable(SNSMobileSDK.iconHandler.onResolveIcon(this, icon))
    }

    protected fun getTextResource(@StringRes id: Int): CharSequence =
        serviceLocator.stringResourceRepository.getString(id)

    companion object {

        // One private preference file holds the three cached entries named below.
        private const val SNS_PREFS = "sns_data"
        private const val SNS_AGREEMENT = "sns_agreement"
        private const val SNS_STRINGS = "sns_strings"
        private const val SNS_DICTIONARIES = "sns_dictionaries"
    }
}
