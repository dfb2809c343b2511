package com.weather.app.core.bean

/** The last location fix: state 1 after a fix, 0 after a failed one. */
class LoadState {
    /**
     * Stays null until it is set. Only 1 and 0 carry meaning.
     */
    var state: Int? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var code: String? = null
}
