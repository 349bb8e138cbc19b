/*
 * Hides the soft keyboard through the focused view's window token, or the decor view's when
 * nothing has focus; focus is cleared even if hiding throws.
 */
package com.selritix.input

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/** Hides the on-screen keyboard and drops the focus that holds it. */
object SoftKeyboard {
    fun release(activity: Activity) {
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        runCatching {
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(view.windowToken, 0)
        }
        activity.currentFocus?.clearFocus()
    }
}
