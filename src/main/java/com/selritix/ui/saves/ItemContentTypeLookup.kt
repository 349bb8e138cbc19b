/*
 * Turns an item-based content-type function into an index-based one over items.
 */
package com.selritix.ui.saves

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
