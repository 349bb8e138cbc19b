/*
 * Maps each index to the key of the item at that index.
 */
package com.selritix.ui.saves

internal class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
