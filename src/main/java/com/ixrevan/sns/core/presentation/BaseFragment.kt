/*
 * Base for the screen's steps; a subclass overrides closeButtonIcon to name a different close icon
 * key.
 */
package com.ixrevan.sns.core.presentation

import androidx.fragment.app.Fragment

/** A step of the verification screen; it may name its own close icon. */
abstract class BaseFragment : Fragment() {
    open val closeButtonIcon: String? = null
}
