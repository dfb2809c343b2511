/*
 * Obtains one device location fix through the Baidu location client and publishes the resulting
 * region to java.util.Observable observers. startLocating builds and starts a client whose
 * listener writes into the shared address state. Observers registered through observe are notified
 * with no argument, so they must read address themselves. A failed fix sets state to 0; a usable
 * one fills province, city, district and code and sets state to 1.
 */
package unnamed

import android.text.TextUtils
import android.util.Log
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.iootg.dffgc.AppInitApplication
import com.weather.app.core.bean.LoadState
import java.util.Observable
import java.util.Observer
import kotlin.LazyThreadSafetyMode

class CityObservable : Observable() {

    companion object {
        /**
         * Synchronized lazy initialization creates the shared instance only once, even when it is
         * first accessed from several threads.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CityObservable() }
        val instance: CityObservable by instanceLazy
    }

    /**
     * Mutated in place on every callback rather than replaced, so a reference read earlier also
     * reflects later fixes.
     */
    var address = LoadState()

    /**
     * Each call creates its own client and listener, so the result arrives asynchronously through
     * LocationListener rather than as a return value.
     */
    fun startLocating() {
        val client = LocationClient(AppInitApplication.contextDelegate)
        client.registerLocationListener(LocationListener())
        val option = LocationClientOption()
        with(option) {
            setOpenGnss(true)
            setIsNeedAddress(true)
            setOnceLocation(true)
            // bd09ll selects the coordinate system of the reported latitude and longitude.
            coorType = "bd09ll"
            setScanSpan(1000)
        }
        client.setLocOption(option)
        client.start()
    }

    /**
     * Register before calling startLocating, because notifications sent before an observer is
     * added are not replayed to it.
     */
    fun observe(observer: Observer) {
        addObserver(observer)
    }

    inner class LocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            when {
                location == null -> return
                // A latitude of Double.MIN_VALUE marks a failed fix, and so does a fix that came
                // back without a city (no address data).
                location.latitude == Double.MIN_VALUE || TextUtils.isEmpty(location.city) -> handleError(location.locType)
                else -> applyLocation(location)
            }
        }

        private fun handleError(locationType: Int) {
            address.state = 0
            // setChanged must come first, otherwise notifyObservers in java.util.Observable does
            // nothing.
            CityObservable.instance.setChanged()
            CityObservable.instance.notifyObservers()
        }

        private fun applyLocation(location: BDLocation) {
            Log.e("TYKHCPPF lat", "lat:" + location.latitude + "=lon:" + location.longitude)
            Log.e("TYKHCPPF", "province:" + location.province + "=city:" + location.city + "=cityCode:" + location.cityCode + "=district" + location.district)

            // Hong Kong and Macau get fixed region codes
            when {
                location.city.contains("香港") -> {
                    address.apply {
                        province = location.province
                        city = location.city
                        district = location.district
                        state = 1
                        code = "810000"
                    }
                }
                location.city.contains("澳门") -> {
                    address.apply {
                        province = location.province
                        city = location.city
                        district = location.district
                        state = 1
                        code = "820000"
                    }
                }
                else -> {
                    address.apply {
                        province = location.province
                        city = location.city
                        district = location.district
                        state = 1
                        // Every other city takes its code from the fix's adCode.
                        code = location.adCode
                    }
                }
            }

            instance.setChanged()
            instance.notifyObservers()
        }
    }
}
