/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves and which
 * needs a device and Baidu's servers. The fix comes from this machine's setting, the system
 * property "location.fix" = "latitude,longitude,province,city,district,adCode,cityCode"; with no
 * setting, or without the location permission, the fix fails (latitude Double.MIN_VALUE). It
 * reaches the registered listeners on the main thread, as the SDK's does.
 */
package com.baidu.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper

class LocationClient(private val context: Context) {
    private val listeners = mutableListOf<BDAbstractLocationListener>()

    fun registerLocationListener(listener: BDAbstractLocationListener) {
        listeners.add(listener)
    }

    /** The request options tune a device's search, which the stand-in does not make. */
    fun setLocOption(option: LocationClientOption) {}

    fun start() {
        val location = readFix()
        Handler(Looper.getMainLooper()).post { listeners.forEach { it.onReceiveLocation(location) } }
    }

    private fun readFix(): BDLocation {
        val permitted = listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        val parts = System.getProperty(FIX_PROPERTY)?.split(",")
        if (parts == null || !permitted) return BDLocation(locType = TYPE_FAILED)
        return BDLocation(
            latitude = parts[0].toDouble(),
            longitude = parts[1].toDouble(),
            locType = TYPE_FIX,
            province = parts.getOrElse(2) { "" },
            city = parts.getOrElse(3) { "" },
            district = parts.getOrElse(4) { "" },
            adCode = parts.getOrElse(5) { "" },
            cityCode = parts.getOrElse(6) { "" }
        )
    }

    companion object {
        const val FIX_PROPERTY = "location.fix"
        const val TYPE_FIX = 1
        const val TYPE_FAILED = 0
    }
}

/** The SDK's request options (see setLocOption). */
class LocationClientOption {
    var coorType: String = ""

    fun setOpenGnss(open: Boolean) {}
    fun setIsNeedAddress(need: Boolean) {}
    fun setOnceLocation(once: Boolean) {}
    /**
     * Ignored here, though the SDK repeats locating at this span; start() here reports only once.
     */
    fun setScanSpan(span: Int) {}
}

class BDLocation(
    val latitude: Double = Double.MIN_VALUE,
    val longitude: Double = Double.MIN_VALUE,
    val locType: Int,
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val adCode: String = "",
    val cityCode: String = ""
)

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation?)
}
