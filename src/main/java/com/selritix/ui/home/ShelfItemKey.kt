package com.selritix.ui.home

// Supplies the lazy list key for each indexed shelf item.
class ShelfItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Throws for an index outside items; the key function receives both position and item.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
