/*
 * A frame holding one image button; the caller sets the button's click action and its drawable.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageButton

/** The verification screen's toolbar: a close button. */
class SNSToolbarView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Added during construction, so the button is the frame's first child.
     */
    private val closeButton = ImageButton(context).also { addView(it) }

    fun setOnCloseButtonClickListener(listener: () -> Unit) {
        // Wrapping the lambda means the caller's listener takes no view. Each call replaces the
        // previous listener.
        closeButton.setOnClickListener { listener() }
    }

    fun setCloseButtonDrawable(drawable: Drawable?) {
        closeButton.setImageDrawable(drawable)
    }
}
