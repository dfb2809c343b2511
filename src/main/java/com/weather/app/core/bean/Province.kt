package com.weather.app.core.bean

/** A city or district of the province data; cities hold their districts in areaList. */
open class RegionItem {
    var name: String = ""
    var code: String = ""
    var areaList: List<RegionItem>? = null
}

class Province : RegionItem() {
    /**
     * Provinces list their cities here, and districts sit in each city's areaList.
     */
    var cityList: List<RegionItem>? = null
}
