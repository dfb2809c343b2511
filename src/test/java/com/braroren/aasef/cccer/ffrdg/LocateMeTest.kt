/*
 * Robolectric tests of locating the user from the city picker and from the weather tab. A fake fix
 * is supplied through the LocationClient.FIX_PROPERTY system property as comma-separated values;
 * with none set, the fix fails. answer plays the user's reply to the system prompt, and the tests
 * check the dialogs, the location cell text, the toasts and the saved city list.
 */
package com.braroren.aasef.cccer.ffrdg

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.widget.TextView
import com.baidu.location.LocationClient
import com.braroren.aasef.MainActivity
import com.hzjl.train.tyzkhcp.R
import com.weather.app.core.bean.CityEvent
import com.weather.app.core.bean.WeatherCity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.App
import unnamed.CityManager
import unnamed.CityObservable
import unnamed.GpsSettingsDialog
import unnamed.PermissionDialog
import unnamed.PermissionHelper

@RunWith(RobolectricTestRunner::class)
class LocateMeTest {
    /**
     * Read on each use, so it always refers to the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = App.startServers()

    @After
    fun tearDown() {
        // Cleared so that one test's fix does not reach the next test.
        System.clearProperty(LocationClient.FIX_PROPERTY)
        App.reset()
    }

    /** The user answers the system's location permission prompt. */
    private fun answer(picker: AddressSelectActivity, grant: Boolean) {
        // Grants first so that later permission checks pass, then delivers the result as the
        // system would: 0 for granted or -1 for denied in each of three slots.
        val request = shadowOf(picker).lastRequestedPermission
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(3) { if (grant) 0 else -1 })
        App.idle()
    }

    private fun dialogTexts() = App.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    private fun cellText(picker: AddressSelectActivity) = picker.findViewById<TextView>(R.id.tvLocationFailed).text.toString()

    @Test
    fun locateMeAddsTheLocationCityFirstAndMainShowsItsPage() {
        System.setProperty(LocationClient.FIX_PROPERTY, "39.96,116.30,北京市,北京市,海淀区,110108,131")
        CityManager.addCity(WeatherCity("上海市", "310000"))
        val main = App.launch()
        val picker = App.openCityPicker(main)
        App.click(picker, R.id.tv_location)
        // Before the system prompt appears, a dialog explains why location is needed.
        assertEquals(listOf("需要访问您的“定位权限”，用于提供当地天气信息，请开启权限"), dialogTexts())

        answer(picker, grant = true)
        assertEquals(listOf("定位成功：海淀区"), dialogTexts())
        assertEquals("海淀区", cellText(picker))
        App.next(MainActivity::class.java)
        App.advance(200)
        // The located city is saved first with cityId 1, which moves 上海市 to 2. Each entry is shown
        // by its district when it has one, and by its city otherwise.
        assertEquals(listOf(1 to "海淀区", 2 to "上海市"), CityManager.loadCityList().map { it.cityId to it.district.ifEmpty { it.city } })
        assertEquals("海淀区", main.findViewById<TextView>(R.id.tvHeadAddress).text.toString())
    }

    @Test
    fun locatingAgainAtTheSamePlaceShowsSuccessAndTheDialogClosesWithBack() {
        // Permission is already granted, so launching the weather tab locates and saves 武侯区 before
        // the picker opens.
        System.setProperty(LocationClient.FIX_PROPERTY, "30.64,104.04,四川省,成都市,武侯区,510107,75")
        shadowOf(app).grantPermissions(*PermissionHelper.locationPermissions)
        CityManager.addCity(WeatherCity("上海市", "310000"))
        val picker = App.openCityPicker(App.launch())
        App.click(picker, R.id.tv_location)
        val dialog = ShadowDialog.getLatestDialog()
        // Locating where a saved city already is shows plain success, without the district name.
        assertEquals(listOf("定位成功"), dialogTexts())

        // Back closes the dialog, and the list still holds one 武侯区 entry ahead of 上海市, whose
        // district is empty.
        dialog.onBackPressed()
        App.idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("武侯区", ""), CityManager.loadCityList().map { it.district })
    }

    @Test
    fun aDeniedPermissionOffersTheAppSettings() {
        // Denying shows PermissionDialog with the reason as its second text; confirm opens this
        // app's details settings screen.
        val picker = App.openCityPicker(App.launch())
        App.click(picker, R.id.tv_location)
        answer(picker, grant = false)
        val dialog = ShadowDialog.getLatestDialog() as PermissionDialog
        assertEquals("需要访问您的“定位权限”，用于提供当地天气信息，请开启权限", App.texts(dialog.window!!.decorView)[1])
        App.click(dialog.findViewById(R.id.tv_request_permission_sure))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun aFailedFixSaysWhyOffline_gpsOffOrFailed() {
        shadowOf(app).grantPermissions(*PermissionHelper.locationPermissions)
        // No fix property is set, so the first attempt fails.
        val picker = App.openCityPicker(App.launch())

        App.click(picker, R.id.tv_location)
        assertEquals("定位失败", cellText(picker))
        assertEquals(listOf("定位失败"), dialogTexts())

        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With GPS off, the cell says so, a toast asks the user to turn it on, and
        // GpsSettingsDialog appears.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        App.click(picker, R.id.tv_location)
        assertEquals("GPS未打开", cellText(picker))
        assertEquals("请打开系统定位开关", App.toast())
        assert(ShadowDialog.getLatestDialog() is GpsSettingsDialog)

        // GPS is still off here, yet the network message is shown, so the network is checked
        // before GPS. None of the attempts saves a city.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        App.click(picker, R.id.tv_location)
        assertEquals("无网络连接", cellText(picker))
        assertEquals("请连接网络", App.toast())
        assertEquals(0, CityManager.loadCityList().size)
    }

    @Test
    fun theWeatherTabAddsTheLocationCityWhenItShowsItsCities() {
        // With permission granted at launch, the weather tab locates, puts 黄浦区 ahead of the saved
        // 杭州市 and shows it in the header.
        System.setProperty(LocationClient.FIX_PROPERTY, "31.23,121.47,上海市,上海市,黄浦区,310101,289")
        shadowOf(app).grantPermissions(*PermissionHelper.locationPermissions)
        CityManager.addCity(WeatherCity("杭州市", "330100"))
        val main = App.launch()
        assertEquals(listOf("黄浦区", ""), CityManager.loadCityList().map { it.district })
        assertEquals("黄浦区", main.findViewById<TextView>(R.id.tvHeadAddress).text.toString())
    }

    @Test
    fun theWeatherTabObservesTheFixOnceAndStopsWithItsScreen() {
        CityManager.addCity(WeatherCity("杭州市", "330100"))
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Posting this event makes the weather tab observe CityObservable exactly once; destroying
        // the screen removes the observer.
        EventBus.getDefault().post(CityEvent(-1, "city_select_change"))
        App.idle()
        assertEquals(1, CityObservable.instance.countObservers())
        screen.pause().stop().destroy()
        assertEquals(0, CityObservable.instance.countObservers())
    }
}
