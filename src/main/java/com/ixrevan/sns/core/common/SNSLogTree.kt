package com.ixrevan.sns.core.common

import timber.log.Timber

/** The SDK's log output, planted while debug is on. */
class SNSLogTree : Timber.DebugTree()
