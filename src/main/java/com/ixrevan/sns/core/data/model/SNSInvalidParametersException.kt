/*
 * Thrown by Builder.build when the access token is blank.
 */
package com.ixrevan.sns.core.data.model

class SNSInvalidParametersException(message: String) : Exception(message)
