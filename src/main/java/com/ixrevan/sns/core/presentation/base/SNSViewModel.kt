/*
 * Common base for the SDK's view models; it adds nothing to ViewModel.
 */
package com.ixrevan.sns.core.presentation.base

import androidx.lifecycle.ViewModel

abstract class SNSViewModel : ViewModel()
