package com.selritix.ui.home

// Supplies the content type for each shelf item; no type is set.
class ShelfItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Always returns null, so every shelf item shares one content type.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
