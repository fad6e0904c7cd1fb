/*
 * Maps an icon key to a drawable. A null result means that key has no icon.
 */
package com.ixrevan.sns.core.data.listener

import android.content.Context
import android.graphics.drawable.Drawable

/** Resolves the SDK's icons by name. */
interface SNSIconHandler {
    enum class SNSCommonIcons(val imageName: String) {
        CLOSE("default/close")
    }

    fun onResolveIcon(context: Context, key: String): Drawable?
}
