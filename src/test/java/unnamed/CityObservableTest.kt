/*
 * Checks how CityObservable turns a location fix into its address state. The fix is supplied
 * through the LocationClient.FIX_PROPERTY system property as comma-separated text. locate starts
 * locating, idles the looper and reads back the resulting state and code.
 */
package unnamed

import com.baidu.location.LocationClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.App

@RunWith(RobolectricTestRunner::class)
class CityObservableTest {
    @After
    fun tearDown() {
        // Cleared before reset so no later test sees this test's fix.
        System.clearProperty(LocationClient.FIX_PROPERTY)
        App.reset()
    }

    private fun locate(fix: String?): Pair<Int?, String?> {
        if (fix == null) System.clearProperty(LocationClient.FIX_PROPERTY) else System.setProperty(LocationClient.FIX_PROPERTY, fix)
        CityObservable.instance.startLocating()
        App.idle()
        return CityObservable.instance.address.let { it.state to it.code }
    }

    @Test
    fun hongKongAndMacauGetTheirRegionCodesAndAFailedOrAddresslessFixIsStateZero() {
        // Location permission is granted first; the fixes below rely on it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionHelper.locationPermissions)
        assertEquals(1 to "110108", locate("39.96,116.30,北京市,北京市,海淀区,110108"))
        // A district code of 810001 comes back as the region code 810000, and 820001 as 820000.
        assertEquals(1 to "810000", locate("22.28,114.15,香港特别行政区,香港,中西区,810001"))
        assertEquals(1 to "820000", locate("22.19,113.54,澳门特别行政区,澳门,花地玛堂区,820001"))
        assertEquals(0, locate(null).first)
        assertEquals(0, locate("30.64,104.04").first)
    }
}
