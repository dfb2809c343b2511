package com.weather.app.core.index

/** An item of a letter-indexed list: the text shown and the key its letter comes from. */
interface DisplayableItem {
    val displayInfo: String
    /**
     * CityAdapter groups items by its first character and matches letters by prefix.
     */
    val itemForIndex: String
}
