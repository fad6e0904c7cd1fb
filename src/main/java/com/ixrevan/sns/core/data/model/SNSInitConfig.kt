package com.ixrevan.sns.core.data.model

/** The applicant's known contact details and fields, handed to the SDK when it is built. */
data class SNSInitConfig(val email: String?, val phone: String?, val fields: Map<String, String>?)
