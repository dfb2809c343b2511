/*
 * Runs a city picker screen: users choose a city from an alphabetical list, a search box or the
 * device location, and the choice is stored through CityManager before control returns to
 * MainActivity or the screen closes. initView fills the list first, because that step creates
 * headerView, and the location and ViewPager setup only write into that header after it exists.
 * Taps on either list share one debounce state and end in handleCitySelection. Location requests
 * go through locationObserver, which CityObservable calls back into. That observer drives the
 * success and failure paths and the dialog state. Dialogs, delayed events and the observer
 * registration are all released in onDestroy.
 */
package com.braroren.aasef.cccer.ffrdg

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.braroren.aasef.MainActivity
import com.weather.app.core.bean.CityEvent
import com.weather.app.core.bean.LoadState
import com.weather.app.core.bean.WeatherCity
import com.braroren.aasef.cccer.indicator.SideLetterBar
import unnamed.CityObservable
import com.braroren.aasef.zxdetails.CityPagerAdapter
import com.braroren.aasef.cccer.rtgfd.xsdew.CityAdapter
import com.braroren.aasef.cccer.rtgfd.xsdew.SearchAdapter
import com.braroren.aasef.cccer.vvbgt.LocationDialog
import com.app.ui.base.BaseActivity
import com.hzjl.train.tyzkhcp.R
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import unnamed.CityManager
import unnamed.PermissionHelper
import unnamed.PermissionHelper.checkNewPermission
import unnamed.PermissionHelper.hideKeyboard
import org.greenrobot.eventbus.EventBus
import unnamed.GpsSettingsDialog
import unnamed.HotCityFragment
import unnamed.RequestPermissionDialog
import unnamed.StatusBarHelper
import unnamed.ToastUtils
import java.util.Observable
import java.util.Observer

class AddressSelectActivity : BaseActivity() {
    companion object {
        const val KEY_TYPE = "keyType"
        const val TYPE_FROM_SPLASH = 0
        const val TYPE_FROM_HOME = 1
        private const val REQUEST_CODE_GPS = 999
        /**
         * Time in milliseconds that must pass between two accepted item taps. It is compared
         * against lastClickTime, which both lists share.
         */
        private const val CLICK_INTERVAL = 2000L // 2秒防抖时间间隔

        // 静态方法，用于启动当前Activity
        fun start(context: Context, type: Int) {
            val intent = Intent(context, AddressSelectActivity::class.java)
            intent.putExtra(KEY_TYPE, type)
            context.startActivity(intent)
        }
    }

    private var fromType = TYPE_FROM_HOME
    private var cityAdapter: CityAdapter? = null
    /**
     * Holds the header row added to cityAdapter. It stays null when the sorted city list is empty,
     * and every header update below then becomes a no-op through safe calls.
     */
    private var headerView: View? = null
    private var layoutManager: LinearLayoutManager? = null
    private lateinit var viewPagerAdapter: CityPagerAdapter

    private var locationDialog: LocationDialog? = null
    /**
     * Bound to the main looper, so the delayed EventBus posts run on the UI thread and onDestroy
     * can cancel them all at once.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // 延迟初始化 searchAdapter（在第一次使用时创建）
    private val searchAdapter by lazy {
        SearchAdapter(R.layout.item_search_address)
    }

    // 防抖动变量
    private var lastClickTime = 0L
    /**
     * Last accepted tap time, shared by the search list and the city list. A tap in one list
     * therefore also blocks the other list for CLICK_INTERVAL.
     */
    private var isProcessingClick = false

    // 是否正在等待定位结果
    private var isRequestingLocation = false

    override val layoutId: Int
        get() = R.layout.activity_address_select

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTo(findViewById<LinearLayout>(R.id.toolbar))

        fromType = intent.getIntExtra(KEY_TYPE, TYPE_FROM_HOME)

        // This order matters: initCityList creates headerView, which initLocationInfo and
        // initViewPager then fill in.
        initCityList()
        initLocationInfo()
        initViewPager()
        initSearchView()
    }

    // 初始化搜索文本监听器
    private fun initSearchTextWatcher() {
        val editText = findViewById<EditText>(R.id.etAddress)
        editText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Clearing the box hides the results list. An invalid keyword only shows a
                    // toast, and the list keeps whatever it showed before.
                    if (TextUtils.isEmpty(s.toString())) {
                        findViewById<RecyclerView>(R.id.rvSearchAddress).visibility = View.GONE
                    } else {
                        if (isInvalidSearchText(s.toString())) {
                            ToastUtils.showShort("请输入具体城市名称")
                        } else {
                            // The adapter is filtered and then handed a fresh result list from
                            // CityManager, so what is shown comes from searchCities.
                            searchAdapter.filter(s.toString())
                            findViewById<RecyclerView>(R.id.rvSearchAddress).visibility = View.VISIBLE
                            val list = CityManager.searchCities(s.toString())
                            updateSearchAddressList(list)
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            }
        )
    }

    // 过于宽泛的地名不作为搜索关键字
    private fun isInvalidSearchText(text: String): Boolean {
        // Only an exact match is rejected. For example, "市" on its own is refused, while a longer
        // name that contains "市" goes through to the search.
        val invalidTexts = listOf("中国", "省", "市", "区", "县")
        return invalidTexts.contains(text)
    }

    private fun initSearchView() {
        findViewById<RecyclerView>(R.id.rvSearchAddress).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvSearchAddress).adapter = searchAdapter
        searchAdapter.setEmptyView(R.layout.layout_search_empty_view)

        initSearchItemClickListener()
        initSearchTextWatcher()
    }

    // 初始化搜索列表的点击监听
    private fun initSearchItemClickListener() {
        searchAdapter.setOnItemClickListener { adapter, _, position ->
            if (isProcessingClick) return@setOnItemClickListener
            isProcessingClick = true

            // 防抖动处理 - 2秒内只能点击一次
            val currentTime = System.currentTimeMillis()
            // Example: a tap accepted at t=10000 sets lastClickTime. A tap at t=11500 differs by
            // 1500, which is below 2000, so it is dropped. A tap at t=12100 is accepted. The very
            // first tap always passes because lastClickTime starts at 0.
            if (currentTime - lastClickTime < CLICK_INTERVAL) {
                isProcessingClick = false
                return@setOnItemClickListener
            }
            lastClickTime = currentTime

            isProcessingClick = false

            // The position comes from the adapter's own data, so the element is cast straight to
            // WeatherCity.
            val selectedCity = adapter.data[position] as WeatherCity
            handleCitySelection(selectedCity)
        }
    }

    // 定位成功后更新弹窗并跳转主页
    fun showLocationSuccessDialog(address: String, hasLocationCity: Boolean) {
        if (isFinishing || isDestroyed) return

        try {
            locationDialog?.setState(LocationDialog.STATE_SUCCESS, address)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 延迟发送城市选择事件
        mainHandler.postDelayed({
            EventBus.getDefault().post(CityEvent(1, "city_select"))
        }, 100)

        navigateToMainActivity()
    }

    // 使用外部弹窗控制
    private fun openSystemGpsSettings() {
        if (isFinishing || isDestroyed) return

        try {
            val dialog = GpsSettingsDialog(this)
            dialog.setListener(object : GpsSettingsDialog.Listener {
                override fun onOpenSettings() {
                    // 跳转GPS设置页
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    // The result is handled in onActivityResult under REQUEST_CODE_GPS, where GPS
                    // is checked again.
                    startActivityForResult(intent, REQUEST_CODE_GPS)
                }

                override fun onManualSelect() {
                    // 用户选择手动选择城市
                    ToastUtils.showShort("请手动选择城市")
                }
            })
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 获取定位权限
    private fun showLocationPermissionDialog() {
        // The permission helper runs onLocationPermissionGranted as its callback, which starts the
        // same request that a direct tap would start.
        checkNewPermission(
            *PermissionHelper.locationPermissions,
            type = RequestPermissionDialog.PERMISSION_LOCATION_2
        ) { onLocationPermissionGranted() }
    }

    // 添加一个方法来处理城市选择逻辑
    private fun handleCitySelection(selectedCity: WeatherCity) {
        val list = CityManager.loadCityList()

        // A saved list of 10 or more cities rejects the new one before the duplicate check runs.
        if (list.size >= 10) {
            ToastUtils.showShort("最多只能添加10个城市")
            return
        }

        // 检查城市是否已存在
        val exists = list.any { TextUtils.equals(selectedCity.code, it.code) }
        if (exists) {
            ToastUtils.showShort("当前城市已存在")
            return
        }

        // 添加城市和发送事件
        CityManager.addCity(selectedCity)
        mainHandler.postDelayed({
            EventBus.getDefault().post(
                CityEvent(
                    selectedCity.cityId,
                    "city_select"
                )
            )
        }, 100)

        // Only type 3 closes this screen alone. Every other type, including both declared
        // constants, goes through navigateToMainActivity.
        if (fromType == 3) {
            finish()
        } else {
            navigateToMainActivity()
        }
    }

    private fun initCityItemClickListener() {
        cityAdapter?.setOnItemClickListener { adapter, _, position ->
            if (isProcessingClick) return@setOnItemClickListener
            isProcessingClick = true

            // 防抖动处理 - 2秒内只能点击一次
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime < CLICK_INTERVAL) {
                isProcessingClick = false
                return@setOnItemClickListener
            }
            lastClickTime = currentTime

            isProcessingClick = false

            val city = adapter.data[position] as WeatherCity
            handleCitySelection(city)
        }
    }

    private fun initSideLetterBar() {
        findViewById<SideLetterBar>(R.id.sb_choose_area).setOverlay(findViewById<TextView>(R.id.tv_selected_letter))
        findViewById<SideLetterBar>(R.id.sb_choose_area).setOnLetterChangedListener(
            object : SideLetterBar.OnLetterChangedListener {
                override fun onLetterChanged(letter: String?) {
                    // getPositionForLetter gives an index into the city data. A negative or null
                    // result means the letter is not present, and nothing scrolls.
                    var position: Int? = cityAdapter?.getPositionForLetter(letter)
                    if (position != null && position >= 0) {
                        // Non-zero indices are shifted by one to step past the header row. For
                        // example, data index 5 scrolls to row 6, while index 0 scrolls to the
                        // top, where the header sits.
                        if (position != 0) position++
                        layoutManager?.scrollToPositionWithOffset(position, 0)
                    }
                }
            }
        )
    }

    private fun initCityList() {
        // With a null or empty result, no adapter, header, letter bar or click listener is set up.
        val allCitiesSorted = CityManager.getAllCitiesSorted()
        if (!allCitiesSorted.isNullOrEmpty()) {
            cityAdapter = CityAdapter()

            // 添加城市数据
            cityAdapter?.setCities(allCitiesSorted)
            cityAdapter?.notifyDataSetChanged()

            // 添加头部视图
            val inflate = LayoutInflater.from(this)
                .inflate(R.layout.item_choose_city_2_header, null)
            headerView = inflate
            cityAdapter?.addHeaderView(inflate)
            layoutManager = LinearLayoutManager(this)
            layoutManager?.orientation = LinearLayoutManager.VERTICAL
            findViewById<RecyclerView>(R.id.rv_choose_area).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.rv_choose_area).adapter = cityAdapter
            initSideLetterBar()
            initCityItemClickListener()
        }
    }


    private fun initLocationInfo() {
        // 查询已添加城市列表中的定位城市
        val list = CityManager.loadCityList()
        // Only the first saved city flagged as a location city is used.
        var locationCity: WeatherCity? = null

        for (cityItem in list) {
            if (cityItem.isLocation) {
                locationCity = cityItem
                break
            }
        }

        if (locationCity != null) {
            // 定位城市不为空，说明已存在
            val selectCity = if (TextUtils.isEmpty(locationCity.district)) {
                locationCity.city
            } else {
                locationCity.district
            }

            headerView?.findViewById<TextView>(R.id.tvLocationFailed)?.setText(selectCity)
            headerView?.findViewById<TextView>(R.id.tvLocationFailed)
                ?.setBackgroundResource(R.drawable.bg_select_city_select)
            headerView?.findViewById<TextView>(R.id.tvLocationFailed)
                ?.textColorResource = R.color.color_accent
        }

        // The observer is registered even when no location city exists, but it acts only after a
        // request is started.
        CityObservable.instance.observe(locationObserver)
    }

    // 创建观察者对象
    private val locationObserver = object : Observer {
        override fun update(o: Observable?, arg: Any?) {
            if (!isRequestingLocation) return
            if (isFinishing || isDestroyed) return

            val observable = o as CityObservable
            val locationData = observable.address

            // Any state other than 1 is treated as failure and goes to updateLocationFailed.
            if (locationData.state != 1) {
                updateLocationFailed()
                return
            }

            // 定位成功逻辑
            handleLocationSuccess(locationData)
        }
    }

    /**
     * weatherCity is read before addLocation runs, so the dialog learns whether a location city
     * existed before this result.
     */
    private fun handleLocationSuccess(locationData: LoadState) {
        val weatherCity = CityManager.getLocationCity()
        val str = if (TextUtils.isEmpty(locationData.district)) {
            locationData.city
        } else {
            locationData.district
        }

        headerView?.findViewById<TextView>(R.id.tvLocationFailed)?.setText(str)
        val addLocationState: Int? = CityManager.addLocation(locationData)

        // Result 0 takes the failure path. Result 1 shows success and leaves for MainActivity.
        // Result 2 only marks the dialog as successful and stays on this screen. A null or any
        // other value does nothing.
        when (addLocationState) {
            0 -> {
                updateLocationFailed()
            }

            1 -> {
                headerView?.findViewById<TextView>(R.id.tvLocationFailed)
                    ?.setText(str ?: "")

                val addressStr = if (TextUtils.isEmpty(locationData.district)) {
                    locationData.city ?: ""
                } else {
                    // The district is known to be non-empty in this branch because isEmpty
                    // returned false, so the non-null assertion holds.
                    locationData.district!!
                }

                showLocationSuccessDialog(addressStr, weatherCity != null)
            }

            2 -> {
                try {
                    locationDialog?.setState(LocationDialog.STATE_SUCCESS)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun initViewPager() {
        val fragments: MutableList<HotCityFragment?> = ArrayList<HotCityFragment?>()
        val hotCityFragment = HotCityFragment()
        // fromType is handed to the single hot-city fragment as its tab index.
        hotCityFragment.tabIndex = fromType
        fragments.add(hotCityFragment)
        viewPagerAdapter = CityPagerAdapter(this, supportFragmentManager, fragments)

        headerView?.findViewById<ViewPager2>(R.id.vpSelectAddress)?.adapter = viewPagerAdapter
        findViewById<TextView>(R.id.tvCancel).onClick { onBackPressed() }

        // 定位模块点击 - 添加权限判断
        headerView?.findViewById<TextView?>(R.id.tv_location)?.onClick {
            // If the permissions are already granted, location starts at once. Otherwise the same
            // start happens from the permission callback.
            if (PermissionHelper.arePermissionsGranted(*PermissionHelper.locationPermissions)) {
                startLocationRequest()
            } else {
                showLocationPermissionDialog()
            }
        }
    }

    // 只负责启动定位
    private fun startLocationRequest() {
        showLocationDialog()

        // The flag is set after the dialog is shown, so observer updates find the dialog ready.
        isRequestingLocation = true  // 启动定位后标记
        CityObservable.instance.startLocating()
    }

    // 权限回调
    private fun onLocationPermissionGranted() {
        startLocationRequest()
    }

    override fun finish() {
        // When nothing has focus, a throwaway View stands in so that hideKeyboard still has a
        // receiver.
        val view = currentFocus ?: View(this)
        view.hideKeyboard()
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, because the settings screen gives no useful result. GPS state
        // is read directly instead.
        if (requestCode == REQUEST_CODE_GPS) {
            // 检查 GPS 是否已开启
            if (isGpsEnabled()) {
                startLocationRequest()
            }
        }
    }

    // 明确的导航方法
    private fun navigateToMainActivity() {
        val mainIntent = Intent(this@AddressSelectActivity, MainActivity::class.java)
        // CLEAR_TOP brings back an existing MainActivity and removes the activities above it. This
        // screen then finishes itself.
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(mainIntent)
        finish()
    }

    private fun isGpsEnabled(): Boolean {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called. The observer is removed and the activity is finished
        // directly.
        CityObservable.instance.deleteObserver(locationObserver)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // 清除 Handler 的消息队列，防止内存泄漏
        mainHandler.removeCallbacksAndMessages(null)

        // 关闭定位弹窗
        try {
            locationDialog?.dismiss()
            locationDialog = null
        } catch (e: Exception) {
            // 忽略关闭异常
        }
        // 确保移除观察者
        try {
            CityObservable.instance.deleteObserver(locationObserver)
        } catch (e: Exception) {
            // 忽略移除异常
        }
    }

    fun updateSearchAddressList(addressList: MutableList<WeatherCity>) {
        searchAdapter.setAddressList(addressList)
    }

    fun updateLocationFailed() {
        if (isFinishing || isDestroyed) return

        // Causes are checked in order, so a missing network is reported before GPS, and the GPS
        // settings dialog opens only when the network is up.
        if (!PermissionHelper.isNetworkAvailable()) {
            headerView?.findViewById<TextView>(R.id.tvLocationFailed)?.setText("无网络连接")
            ToastUtils.showShort("请连接网络")
        } else if (!isGpsEnabled()) {
            headerView?.findViewById<TextView>(R.id.tvLocationFailed)?.setText("GPS未打开")
            ToastUtils.showShort("请打开系统定位开关")
            openSystemGpsSettings()
        } else {
            headerView?.findViewById<TextView>(R.id.tvLocationFailed)?.setText("定位失败")
        }

        try {
            locationDialog?.setState(LocationDialog.STATE_FAILED)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showLocationDialog() {
        if (isFinishing || isDestroyed) return

        try {
            // One dialog instance is reused across repeated location requests, and later calls
            // just show it again.
            if (locationDialog == null) {
                locationDialog = LocationDialog(this)
            }
            locationDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
