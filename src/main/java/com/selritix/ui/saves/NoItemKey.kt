/*
 * Key function that returns null for any item passed in.
 */
package com.selritix.ui.saves

internal object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
