/*
 * Hosts the verification screen. Each applicant answer's strings, dictionaries and agreement are
 * passed on to saveStrings, saveDictionaries and saveAgreement. Loading starts from onPostResume.
 */
package com.ixrevan.sns.core.presentation

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ixrevan.sns.core.R

/** The verification screen that SNSMobileSDK.SDK.launch opens. */
class SNSVerificationActivity : BaseActivity<SNSVerificationViewModel>() {

    /**
     * Created lazily, so the provider is asked only once the activity exists. The view model
     * outlives a configuration change, so its loaded flag prevents a second load.
     */
    override val viewModel: SNSVerificationViewModel by lazy { ViewModelProvider(this)[SNSVerificationViewModel::class.java] }

    override val layoutId = R.layout.sns_activity_verification

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.applicant.observe(this) { answer ->
            answer.strings?.let { saveStrings(it) }
            answer.dictionaries?.let { saveDictionaries(it) }
            answer.agreement?.let { saveAgreement(it) }
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        // After onResume, so that the close broadcast of a refused token is received
        viewModel.load(serviceLocator)
    }
}
