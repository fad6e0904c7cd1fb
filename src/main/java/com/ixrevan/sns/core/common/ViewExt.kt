/*
 * Switches a view between GONE and VISIBLE, never INVISIBLE.
 */
package com.ixrevan.sns.core.common

import android.view.View

fun View.goneIf(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}
