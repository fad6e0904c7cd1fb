/*
 * Holds two floats that Gson reads from or writes to the JSON keys expositionBias and brightness.
 */
package com.ixrevan.sns.prooface.data

import com.google.gson.annotations.SerializedName

internal data class CalibrationValue(

    @SerializedName("expositionBias")
    val expositionBias: Float,

    @SerializedName("brightness")
    val brightness: Float

)
