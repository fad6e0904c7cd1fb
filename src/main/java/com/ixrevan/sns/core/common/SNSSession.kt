/*
 * Carries the access token, locale, debug flag and optional theme id into the verification
 * activity through hand-written Parcelable code.
 */
package com.ixrevan.sns.core.common

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

/** What the verification screen runs with; it travels in the screen's intent. */
data class SNSSession(val accessToken: String, val locale: Locale, val isDebug: Boolean, val theme: Int?) : Parcelable {

    override fun describeContents() = 0

    /**
     * The write order must match the read order in createFromParcel. writeValue lets a null theme
     * come back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accessToken)
        dest.writeSerializable(locale)
        dest.writeInt(if (isDebug) 1 else 0)
        dest.writeValue(theme)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SNSSession> {
            // Reads the fields in the order writeToParcel wrote them. isDebug comes back true only
            // for a stored 1.
            override fun createFromParcel(source: Parcel) = SNSSession(
                source.readString()!!,
                source.readSerializable() as Locale,
                source.readInt() == 1,
                source.readValue(Int::class.java.classLoader) as Int?
            )

            override fun newArray(size: Int) = arrayOfNulls<SNSSession>(size)
        }
    }
}
