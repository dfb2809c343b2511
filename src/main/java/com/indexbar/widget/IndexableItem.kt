package com.indexbar.widget

/** An item of a letter-indexed list: the text shown and the key its letter comes from. */
interface IndexableItem {
    fun getDisplayInfo(): String
    /**
     * Lists take its first character as the item's letter.
     */
    fun getItemForIndex(): String
}
