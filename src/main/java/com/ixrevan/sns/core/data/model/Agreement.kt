package com.ixrevan.sns.core.data.model

/** The agreement that the verification service asks the applicant to accept. */
data class Agreement(val title: String?, val text: String?)
