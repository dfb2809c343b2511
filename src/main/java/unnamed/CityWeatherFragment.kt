/*
 * Shows the weather for one city inside a parent weather page. onCreate reads the city and a type
 * flag from the arguments. onViewCreated registers for EventBus, builds the list adapter and
 * listeners, then calls loadWeather. loadWeather picks a network-error, no-city or content state
 * and then starts a main-thread coroutine that fetches the weather. A successful "moji" response
 * goes to bindWeatherData, which fills shared fields (forecast15DayList, shortForecastList,
 * hourlyList, currentWeather, weatherData), updates the views and writes a summary back into the
 * city record. Every view is looked up through requireView(), so these methods may only run while
 * the view exists, and the fetch is cancelled in onDestroyView.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weather.app.main.dialog.ForecastDialog
import com.weather.app.main.bean.Aqi
import com.weather.app.core.bean.CityEvent
import com.weather.app.main.bean.CurrentWeather
import com.weather.app.main.bean.ForecastDay
import com.weather.app.main.bean.ForecastItem
import com.weather.app.main.bean.HourlyItem
import com.weather.app.main.bean.LivingIndexItem
import com.weather.app.core.bean.WeatherCity
import com.weather.app.main.bean.WeatherInfo
import com.weather.app.main.bean.WeatherResponse
import com.braroren.aasef.cccer.indicator.AlwaysFocusedTextView
import com.braroren.aasef.zxdetails.ViewClickHelper
import com.weather.app.main.indicator.Forecast15DayView
import com.braroren.aasef.cccer.indicator.InterceptingScrollView
import com.hzjl.train.tyzkhcp.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 城市天气模块
 */
class CityWeatherFragment : BaseFragment() {

    /**
     * Module type flag taken from the "type" argument, 0 when there are no arguments.
     */
    private var type = 0

    /**
     * City from the arguments. When it is null, loadWeather shows the no-city state. setCityCard
     * writes summary values into it, and onMessageEvent compares its cityId with incoming events.
     */
    private var selectedCity: WeatherCity? = null

    /**
     * The province, city and district are copied from selectedCity in onCreate and sent as the
     * request parameters; city is also passed to ForecastDialog.
     */
    private var province = ""

    private var city = ""

    private var district = ""

    /**
     * Set to true each time a view is created.
     */
    private var initialLoad = false

    /**
     * Mirrors setUserVisibleHint; fetchWeather shows the loading dialog only while this is true.
     */
    private var isVisibleToUser = false

    // 天气数据是否已加载
    private var dataLoaded = false

    // 15天天气预报数据列表
    private var forecast15DayList: List<ForecastItem>? = null

    // 短期天气预报数据列表
    private var shortForecastList: List<ForecastItem>? = null

    // 24小时天气预报数据列表
    private var hourlyList: List<HourlyItem>? = null

    // 异步协程任务
    private var weatherJob: Job? = null

    // 15天天气预报适配器
    private var forecastAdapter: ForecastAdapter? = null

    // 当前天气信息
    private var currentWeather = CurrentWeather()

    // 生活指数数据
    private var livingIndexList: List<LivingIndexItem>? = null

    // 空气质量
    private var aqi: Aqi? = null

    // 天气页面数据
    private var weatherData: WeatherInfo? = null

    // 加载框
    private var loadingDialog: LoadingDialog? = null

    /**
     * Tag and tuning constants shared by the fetch, scroll and summary code.
     */
    companion object {
        /**
         * Log tag used when a weather fetch fails.
         */
        const val TAG = "TYKHCPOW"
        /** 下拉刷新动画延迟时间（毫秒） */
        const val REFRESH_DELAY_MS = 2000L
        /** 滚动距离阈值 */
        const val SCROLL_THRESHOLD = 20
        /** 降温天数阈值 */
        const val TEMP_DROP_THRESHOLD = 3

        /**
         * 根据传入的城市对象创建并返回一个城市天气模块实例
         *
         * @param type 天气模块类型标记
         * @param cityItem 当前选中的城市对象（可为空）
         * @return 返回创建完成的 CityWeatherFragment 实例
         */
        fun newInstance(type: Int, cityItem: WeatherCity? = null): CityWeatherFragment {
            // Only the arguments bundle carries state into a new instance; onCreate reads it back.
            val cityWeatherFragment = CityWeatherFragment()
            // Passed through arguments, so a page that the system recreates gets them back.
            cityWeatherFragment.arguments = Bundle().apply {
                putInt("type", type)
                // A null city is stored as is, and onCreate then reads it back as a null
                // selectedCity.
                putSerializable("city", cityItem)
            }
            return cityWeatherFragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The nullable cast yields null when there is no "city" entry, and the following defaults
        // then apply.
        val cityItem = arguments?.getSerializable("city") as WeatherCity?
        type = arguments?.getInt("type") ?: 0
        selectedCity = cityItem
        // Each location part falls back to an empty string, so a missing city still builds a
        // complete parameter map.
        province = cityItem?.province ?: ""
        city = cityItem?.city ?: ""
        district = cityItem?.district ?: ""
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    override fun onViewCreated(savedInstanceState: Bundle?) {
        // Views and the adapter are set up before loadWeather, so the bind methods find
        // forecastAdapter and the click targets already in place.
        initialLoad = true
        registerEventBus()
        initViews()
        initListeners()
        // The first load passes no flag, so no loading dialog is shown.
        loadWeather()
    }

    /**
     * Left empty; loading starts from onViewCreated.
     */
    override fun initData() {
    }

    /**
     * 加载天气数据
     *
     * @param showLoadingDialog 是否显示加载对话框
     */
    private fun loadWeather(showLoadingDialog: Boolean = false) {
        // 检查网络连接状态
        if (!PermissionHelper.isNetworkAvailable()) {
            // Network is checked before the city, so with no connection the network error shows
            // even when no city is chosen.
            showNetError()
            return
        }

        // 检查是否选中了城市
        if (selectedCity == null) {
            // Without a city nothing is fetched and the retry button is hidden.
            showNoCityState()
            return
        }

        // 获取天气数据
        showContentState()
        // The content area is made visible before the request starts, so the old content stays on
        // screen while the fetch runs.
        fetchWeather(showLoadingDialog)
    }

    /**
     * 初始化布局视图
     */
    private fun initViews() {
        // Adapter first, then pull-to-refresh; both only attach to existing views.
        initRecyclerView()
        setupRefresh()
    }

    /**
     * 初始化监听器
     */
    private fun initListeners() {
        // Scroll and click listeners are attached once per created view.
        initScrollListener()
        initClickListeners()
    }

    /**
     * 根据滚动距离切换父页面的状态
     */
    private fun initScrollListener() {
        // Drives the parent page's toolbar from this page's scroll offset.
        requireView().findViewById<InterceptingScrollView>(R.id.nestedScrollView)
            .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                val parent = parentFragment as? WeatherFragment
                // Only a WeatherFragment parent is notified; under any other parent the scroll
                // offset has no effect.
                if (parent != null) {
                    // The comparison is strict: scrollY 21 applies the toolbar color, and 20 or
                    // less restores it.
                    if (scrollY > SCROLL_THRESHOLD) {
                        parent.applyToolbarColor()
                    } else {
                        parent.restoreToolbarColor()
                    }
                }
            })
    }

    /**
     * 设置下拉刷新
     */
    private fun setupRefresh() {
        // The null check only guards the listener setup; the other methods call findViewById on
        // this id without one.
        val smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        if (smartRefreshLayout != null) {
            smartRefreshLayout.setOnRefreshLoadMoreListener(object :
                OnRefreshLoadMoreListener {
                /**
                 * 下拉刷新回调
                 */
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Reloads without a loading dialog, since the refresh header already shows
                    // progress.
                    loadWeather()
                    // The Handler is bound to the main looper that runs this callback.
                    Handler().postDelayed({
                        // The header closes after a fixed REFRESH_DELAY_MS (2000 ms), whether or
                        // not the fetch has finished.
                        refreshLayout.finishRefresh()
                    }, REFRESH_DELAY_MS)
                }

                /**
                 * 上拉加载
                 */
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                }
            })
        }
    }

    /**
     * 初始化点击监听器
     */
    private fun initClickListeners() {
        // 点击重试按钮触发重新加载数据
        requireView().findViewById<TextView>(R.id.tv_try_again).setOnClickListener {
            // Retry asks for the loading dialog, but fetchWeather still shows it only while the
            // page is visible to the user.
            loadWeather(true)
        }

        // 降温按钮点击
        requireView().findViewById<LinearLayout>(R.id.ll_cooling).onClick {
            // Opens the dialog with mode 0 and the raw forecast list; nothing happens until a load
            // has stored weatherData with a forecast.
            weatherData?.forecast?.let { list ->
                ForecastDialog.show(requireActivity(), city, 0, list)
            }
        }

        // 降水按钮点击
        requireView().findViewById<LinearLayout>(R.id.ll_rain).onClick {
            // Same as the cooling entry but with mode 1.
            weatherData?.forecast?.let { list ->
                ForecastDialog.show(requireActivity(), city, 1, list)
            }
        }

        // 点击切换到趋势
        ViewClickHelper.setOnClickListener(requireView().findViewById<AppCompatTextView>(R.id.tv_trend),
            object : ViewClickHelper.OnClickCallback {
                override fun onClick() {
                    // Switches to the chart view of the 15-day forecast.
                    showTrendTab()
                }
            })

        // 点击切换到列表
        ViewClickHelper.setOnClickListener(requireView().findViewById<AppCompatTextView>(R.id.tv_list),
            object : ViewClickHelper.OnClickCallback {
                override fun onClick() {
                    // Switches to the list view of the 15-day forecast.
                    showListTab()
                }
            })

        // 点击展开或收起15天预报列表
        ViewClickHelper.setOnClickListener(requireView().findViewById<TextView>(R.id.tv_15day_list_title),
            object : ViewClickHelper.OnClickCallback {
                override fun onClick() {
                    // The title text acts as the toggle.
                    toggleForecastList()
                }
            })

        // 展开15天预报列表
        ViewClickHelper.setOnClickListener(requireView().findViewById<ImageView>(R.id.iv_15day_down),
            object : ViewClickHelper.OnClickCallback {
                override fun onClick() {
                    // The down arrow is visible only while collapsed, so this expands.
                    expandForecast()
                }
            })

        // 收起15天预报列表
        ViewClickHelper.setOnClickListener(requireView().findViewById<ImageView>(R.id.iv_15day_up),
            object : ViewClickHelper.OnClickCallback {
                override fun onClick() {
                    // The up arrow is visible only while expanded, so this collapses.
                    collapseForecast()
                }
            })
    }

    /**
     * 初始化15天天气预报适配器
     */
    private fun initRecyclerView() {
        // One adapter per created view; expandForecast, collapseForecast and bindForecast15Days
        // all replace its list.
        forecastAdapter = ForecastAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv15Day).layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv15Day).adapter = forecastAdapter
    }

    /**
     * 切换15天预报的展开和收起状态
     */
    private fun toggleForecastList() {
        // State is read from the title text: only the exact text that collapseForecast writes
        // counts as collapsed, and any other text leads to a collapse. Both literals must stay in
        // step with expandForecast and collapseForecast.
        if (requireView().findViewById<TextView>(R.id.tv_15day_list_title).text == "查看15天天气") {
            expandForecast()
        } else {
            collapseForecast()
        }
    }

    /**
     * 展开15天预报
     */
    @SuppressLint("SetTextI18n")
    fun expandForecast() {
        // The full converted forecast is shown; before any load this list is null and is passed to
        // the adapter as is.
        requireView().findViewById<TextView>(R.id.tv_15day_list_title).setText("收起15天天气")
        forecastAdapter?.setList(forecast15DayList)
        requireView().findViewById<ImageView>(R.id.iv_15day_up).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_15day_down).visibility = View.GONE
    }

    /**
     * 收起15天预报
     */
    fun collapseForecast() {
        requireView().findViewById<TextView>(R.id.tv_15day_list_title).setText("查看15天天气")
        // Shows the short list, which bindForecast15Days limits to the first 6 days; the arrows
        // swap so only the down arrow is shown.
        forecastAdapter?.setList(shortForecastList)
        requireView().findViewById<ImageView>(R.id.iv_15day_up).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_15day_down).visibility = View.VISIBLE
    }

    /**
     * 显示趋势标签页
     */
    fun showTrendTab() {
        // The trend tab highlights tv_trend with the accent background and clears tv_list's, the
        // mirror image of showListTab.
        requireView().findViewById<AppCompatTextView>(R.id.tv_trend).setTextColor(Color.parseColor("#FFFFFF"))
        requireView().findViewById<AppCompatTextView>(R.id.tv_trend)
            .setBackgroundResource(R.drawable.shape_accent_22)
        requireView().findViewById<AppCompatTextView>(R.id.tv_list).setTextColor(Color.parseColor("#999999"))
        requireView().findViewById<AppCompatTextView>(R.id.tv_list)
            .setBackgroundResource(0)
        // The chart replaces the list and its "more" row, so the expand controls are hidden in
        // trend mode.
        requireView().findViewById<Forecast15DayView>(R.id.weather15DayView).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rv15Day).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_home_15day_more).visibility = View.GONE
    }

    /**
     * 显示列表标签页
     */
    fun showListTab() {
        // The list tab reverses every change made by showTrendTab.
        requireView().findViewById<AppCompatTextView>(R.id.tv_trend).setTextColor(Color.parseColor("#999999"))
        requireView().findViewById<AppCompatTextView>(R.id.tv_trend)
            .setBackgroundResource(0)
        requireView().findViewById<AppCompatTextView>(R.id.tv_list).setTextColor(Color.parseColor("#FFFFFF"))
        requireView().findViewById<AppCompatTextView>(R.id.tv_list)
            .setBackgroundResource(R.drawable.shape_accent_22)
        // The list and its expand row are shown and the chart is hidden.
        requireView().findViewById<Forecast15DayView>(R.id.weather15DayView).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv15Day).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_home_15day_more).visibility = View.VISIBLE
    }

    /**
     * 显示无城市状态
     */
    private fun showNoCityState() {
        // The no-city, network and location error states share one error panel; only the icon,
        // message and retry button differ.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.ll_net_error).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_error).setImageResource(R.mipmap.iv_location_error)
        requireView().findViewById<TextView>(R.id.tv_net_error).text = "点击左上角添加城市吧～"
        requireView().findViewById<TextView>(R.id.tv_try_again).visibility = View.GONE
    }

    /**
     * 显示网络异常状态
     */
    private fun showNetError() {
        // Only this error state offers a retry, which reloads with a dialog.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.ll_net_error).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_error).setImageResource(R.mipmap.iv_net_error)
        requireView().findViewById<TextView>(R.id.tv_try_again).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_net_error).text = "当前网络不可用 试试看刷新页面"
        // A short toast is shown on top of the panel message.
        ToastUtils.showShort("网络不可用")
    }

    /**
     * 显示地区异常状态
     */
    private fun showLocationError() {
        // Used when the server answers with a code other than 200 and when the fetch throws.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.ll_net_error).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_error).setImageResource(R.mipmap.iv_location_error)
        requireView().findViewById<TextView>(R.id.tv_net_error).text = "抱歉，该地区不在服务范围内，请重新选择地区"
        requireView().findViewById<TextView>(R.id.tv_try_again).visibility = View.GONE
    }

    /**
     * 显示内容状态
     */
    private fun showContentState() {
        // The error icon and text are left as they were, since the panel is hidden.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.ll_net_error).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_try_again).visibility = View.GONE
    }

    /**
     * 检查默认城市
     */
    private fun checkDefaultCity(response: WeatherResponse) {
        // Only the city's isDefault flag is read here; the response itself is not read.
        if (selectedCity?.isDefault == true) {
            // 不做提示
        }
    }

    /**
     * 设置城市卡片数据并更新城市信息
     */
    private fun setCityCard(type: Int, imageIndex: Int, temRange: String, weatherValue: String, airStr: String, tem: String) {
        // The summary is written into the shared city object and then stored through CityManager
        // with false as the second argument. When selectedCity is null, both steps are skipped.
        // The type parameter shadows the field, and bindCityCard passes 2.
        selectedCity?.apply {
            this.type = type
            this.iconId = imageIndex
            this.weatherRange = temRange
            this.weatherStatus = weatherValue
            this.airStr = airStr
            this.tem = tem
        }
        selectedCity?.let { CityManager.updateCityBean(it, false) }
    }

    /**
     * 获取天气数据
     */
    private fun fetchWeather(showLoadingDialog: Boolean = false) {
        // A dialog is created only on request while the page is visible; onPause, onDestroy and
        // the fetch paths dismiss it.
        if (showLoadingDialog && isVisibleToUser) {
            loadingDialog = LoadingDialog(requireActivity()).apply {
                show()
            }
        }
        // The request is sent as form-encoded fields.
        val headers = mutableMapOf(
            "Content-Type" to "application/x-www-form-urlencoded"
        )
        // district goes out under the key "area"; empty strings are sent when the city lacks a
        // part.
        val params = mutableMapOf(
            "province" to province, "city" to city, "area" to district
        )
        // The job runs on the main thread so the binding below can touch views directly; it is
        // cancelled with the view, and a cancelled job ends without touching the views.
        weatherJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                // A new API object is built from the base URL for every fetch.
                val response = ApiFactory(HttpApi.BASE_URL).create().getWeather(headers, params)
                // The dialog is closed before the response is inspected, so every completed
                // response closes it.
                loadingDialog?.dismiss()
                // A null response or null data ends the job with no state change, so the content
                // area stays as loadWeather left it.
                val weatherResponse = response?.data ?: return@launch
                // Only code 200 reaches binding. Because data is checked first, a non-200 answer
                // with null data shows no error.
                if (response.code != 200) {
                    showLocationError()
                    return@launch
                }
                onWeatherLoaded(weatherResponse)
            } catch (e: Exception) {
                // Any other failure is logged with its message and ends in the location-error
                // state.
                if (e is CancellationException) throw e
                Log.e(TAG, "获取天气数据失败: ${e.message}")
                loadingDialog?.dismiss()
                showLocationError()
            }
        }
    }

    /**
     * Brings the content back, resets the parent toolbar, and binds the payload only when the
     * provider is "moji". For any other provider the views keep their previous data.
     */
    private fun onWeatherLoaded(response: WeatherResponse) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.ll_net_error).visibility = View.GONE
        (parentFragment as? WeatherFragment)?.restoreToolbarColor()
        checkDefaultCity(response)
        if (response.weatherProvider == "moji") {
            bindWeatherData(response.mojiData)
        }
        // Set for any provider, including ones that were not bound.
        dataLoaded = true
    }

    /**
     * 绑定天气数据
     *
     * @param weatherInfo
     *
     */
    private fun bindWeatherData(weatherInfo: WeatherInfo?) {
        // A null payload leaves every field and view as it was.
        if (weatherInfo == null) return
        // Stored first because bindCityCard, reached through bindForecast, reads weatherData's
        // aqiForecast and condition.
        weatherData = weatherInfo
        // Stored before bindAqi, which reads this field, not weatherInfo.aqi.
        aqi = weatherInfo.aqi
        // 更新天气预报数据
        bindForecast(weatherInfo)
        // 更新空气质量
        bindAqi(weatherInfo)
        // 更新预警信息
        bindAlert(weatherInfo)
        // 更新24小时天气预报
        bindHourly(weatherInfo)
        // 更新生活指数
        bindLivingIndex(weatherInfo)
        // 更新当前天气
        bindCurrentCondition(weatherInfo)
        // 更新15天趋势图
        requireView().findViewById<Forecast15DayView>(R.id.weather15DayView).setList(forecast15DayList)
        // 设置趋势图颜色
        requireView().findViewById<Forecast15DayView>(R.id.weather15DayView)
            .setColors(Color.parseColor("#FF6060"), Color.parseColor("#52BAFF"))
        // 解决滚动冲突
        ScrollConflictUtils.solveScrollConflict(
            requireView().findViewById(R.id.weather15DayView),
            requireView().findViewById(R.id.rv15Day)
        )
        // 默认显示趋势图
        showTrendTab()
        // 默认收起15天预报
        collapseForecast()
    }

    /**
     * 绑定生活指数数据
     *
     * @param weatherInfo
     */
    private fun bindLivingIndex(weatherInfo: WeatherInfo) {
        // Each non-empty group replaces livingIndexList, so after the loop the list holds the last
        // non-empty group in the map's iteration order.
        weatherInfo.liveIndex?.forEach { (_, indexList) ->
            if (indexList.isNotEmpty()) {
                // Only codes 5, 12, 14, 18, 20, 21, 26 and 32 are kept, each with its own icon;
                // every other code maps to null and is dropped.
                livingIndexList = indexList.mapNotNull { item ->
                    when (item.code) {
                        5 -> LivingIndexItem(
                            item.name,
                            item.status,
                            R.mipmap.icon_traffic,
                            item.desc
                        )
                        12 -> LivingIndexItem(
                            item.name,
                            item.status,
                            R.mipmap.icon_cold,
                            item.desc
                        )
                        14 -> LivingIndexItem(
                            item.name,
                            item.status,
                            R.mipmap.icon_travel,
                            item.desc
                        )
                        // Code 18 uses a fixed title instead of item.name.
                        18 -> LivingIndexItem(
                            "空气污染指数",
                            item.status,
                            R.mipmap.icon_air_pollution,
                            item.desc
                        )
                        26 -> LivingIndexItem(
                            item.name,
                            item.status,
                            R.mipmap.icon_motion,
                            item.desc
                        )
                        // Code 32 also uses a fixed title.
                        32 -> LivingIndexItem(
                            "过敏指数",
                            item.status,
                            R.mipmap.icon_allergy,
                            item.desc
                        )
                        20 -> LivingIndexItem(
                            item.name,
                            item.status,
                            R.mipmap.icon_dressing,
                            item.desc
                        )
                        21 -> LivingIndexItem(
                            item.name,
                            item.status,
                            R.mipmap.icon_ultraviolet_rays,
                            item.desc
                        )
                        else -> {
                            null
                        }
                    }
                }
                // Called once after each non-empty group is mapped.
                clearIndexes()
            }
        }
    }

    private fun clearIndexes() {
    }

    /**
     * 绑定空气质量数据
     *
     * @param weatherInfo
     */
    private fun bindAqi(weatherInfo: WeatherInfo) {
        val aqiForecast = weatherInfo.aqiForecast
        // At least five entries are needed even though only indices 1 and 2 are read; a list of
        // three skips both setters.
        if (aqiForecast != null && aqiForecast.size >= 5) {
            // Indices 1 and 2 are tomorrow and the day after, as in bindForecast.
            val tomorrowAqi = aqiForecast[1].value
            val dayAfterAqi = aqiForecast[2].value
            setAqiColor(
                WeatherUtils.getAirQualityText(tomorrowAqi),
                WeatherUtils.getAqiIndexColor(WeatherUtils.getAirQualityText(tomorrowAqi))
            )
            setAqiValue(
                WeatherUtils.getAirQualityText(dayAfterAqi),
                WeatherUtils.getAqiIndexColor(WeatherUtils.getAirQualityText(dayAfterAqi))
            )
        }
        // The stored value is a string converted with toInt. A non-numeric value throws, and
        // fetchWeather's catch then shows the location error.
        aqi?.value?.let {
            setAirQuality(
                it,
                WeatherUtils.getAirQualityText(it.toInt()),
                WeatherUtils.getAirQualityIcon(WeatherUtils.getAirQualityText(it.toInt())),
                WeatherUtils.getAqiIndexColor(WeatherUtils.getAirQualityText(it.toInt()))
            )
        }
    }

    /**
     * 绑定温度预报数据到卡片显示
     *
     * @param tomorrow
     */
    private fun bindDayTemps(tomorrow: ForecastDay, dayAfterTomorrow: ForecastDay) {
        // The minimum and maximum are taken over the day and night temperatures, so their order
        // does not matter, and a missing temperature counts as 0. Day "28" with night "19" gives
        // 19 and 28, and the range text "19°~28°".
        val tomorrowMin = minOf(tomorrow.tempNight?.toInt() ?: 0, tomorrow.tempDay?.toInt() ?: 0)
        val tomorrowMax = maxOf(tomorrow.tempNight?.toInt() ?: 0, tomorrow.tempDay?.toInt() ?: 0)
        val dayAfterMin = minOf(dayAfterTomorrow.tempNight?.toInt() ?: 0, dayAfterTomorrow.tempDay?.toInt() ?: 0)
        val dayAfterMax = maxOf(dayAfterTomorrow.tempNight?.toInt() ?: 0, dayAfterTomorrow.tempDay?.toInt() ?: 0)
        setTemRange("$tomorrowMin°~$tomorrowMax°")
        // The day after is shown as "min°/max°", for example "18°/25°".
        setNightTemp("$dayAfterMin°/$dayAfterMax°")
        setHighLowTemp("$tomorrowMax°", "$tomorrowMin°")
        // The big icon comes from tomorrow's daytime condition id, or 0 when it is missing.
        setTodayIcon(WeatherUtils.getMojiWeatherBigIcon(tomorrow.conditionIdDay?.toInt() ?: 0))
    }

    /**
     * 用指定一天的预报更新城市卡片
     *
     * @param day
     */
    private fun bindCityCard(day: ForecastDay) {
        // Same min/max rule as bindDayTemps, but the range string carries a single trailing degree
        // sign: 19 and 28 give "19~28°".
        val min = minOf(day.tempNight?.toInt() ?: 0, day.tempDay?.toInt() ?: 0)
        val max = maxOf(day.tempNight?.toInt() ?: 0, day.tempDay?.toInt() ?: 0)
        val temRange = "$min~$max°"
        val iconId = day.conditionIdDay?.toInt() ?: 0
        val weatherStatus = day.conditionDay ?: ""
        // A list shorter than two entries gives 0, as a missing list does.
        val aqiValue = weatherData?.aqiForecast?.getOrNull(1)?.value ?: 0
        // The air text is derived from tomorrow's AQI number.
        val airStr = WeatherUtils.getAirQualityText(aqiValue)
        // The current temperature comes from the live condition, not from the forecast day.
        val tem = weatherData?.condition?.temp ?: ""
        // Type 2 marks the card as filled from this forecast.
        setCityCard(2, iconId, temRange, weatherStatus, airStr, tem)
    }

    /**
     * 绑定当前天气数据
     *
     * @param weatherInfo
     */
    private fun bindCurrentCondition(weatherInfo: WeatherInfo) {
        // Nothing changes when the payload has no current condition.
        weatherInfo.condition?.let {
            it.sunRise?.let { sunRise ->
                val sunriseTime = DateUtils.dateToStr(
                    DateUtils.strToDate(
                        sunRise,
                        "yyyy-MM-dd HH:mm:ss"
                    ), "HH:mm"
                )
                // A time in yyyy-MM-dd HH:mm:ss form is reduced to HH:mm before it is handed on.
                setTrendTip(sunriseTime)
            }
            it.sunSet?.let { sunSet ->
                val sunsetTime = DateUtils.dateToStr(
                    DateUtils.strToDate(
                        sunSet,
                        "yyyy-MM-dd HH:mm:ss"
                    ), "HH:mm"
                )
                // Sunset is reformatted the same way as sunrise.
                setDescription(sunsetTime)
            }
            // Only currentWeather is updated; no view shows this value here.
            setTem(it.temp + "°")
            setWeatherText(it.condition)
            setWind(it.windLevel, it.windDir)
            // The update time is shown as HH:mm followed by the short weekday name from the
            // pattern "EE".
            it.updatetime?.let { updatetime ->
                setUpdateTime(
                    DateUtils.dateToStr(
                        DateUtils.strToDate(
                            updatetime,
                            "yyyy-MM-dd HH:mm:ss"
                        ), "HH:mm EE"
                    )
                )
            }
        }
    }

    /**
     * 绑定明日和后天的温度数据
     *
     * @param forecast
     */
    private fun bindNextDays(forecast: List<ForecastDay>) {
        // Fewer than three days skips the temperature cards entirely.
        if (forecast.size >= 3) {
            bindDayTemps(forecast[1], forecast[2])
        }
    }

    /**
     * 绑定预警信息
     *
     * @param weatherInfo
     */
    private fun bindAlert(weatherInfo: WeatherInfo) {
        // The first alert's content takes precedence over the condition tips; with neither, the
        // headline gets null.
        setHeadline(
            if (weatherInfo.alert?.isNotEmpty() == true) {
                weatherInfo.alert!![0].content
            } else {
                weatherInfo.condition?.tips
            }
        )
    }

    private fun bindForecast(weatherInfo: WeatherInfo) {
        // A null forecast skips all four forecast binders.
        weatherInfo.forecast?.let {
            // The days at index 1 and 2 are treated as tomorrow and the day after; a one-element
            // forecast list leaves the city card as it was.
            if (it.isNotEmpty()) {
                // 更新城市卡片数据
                it.getOrNull(1)?.let { day -> bindCityCard(day) }
                // 绑定明日和后天的温度数据
                bindNextDays(it)
                // 绑定天气预报
                bindForecast15Days(it)
                // 绑定天气汇总数据
                bindTrendSummary(it)
            }
        }
    }

    /**
     * 绑定天气数据到日视图卡片
     *
     * @param forecast
     */
    private fun bindForecast15Days(forecast: List<ForecastDay>) {
        // 转换为15天天气数据
        forecast15DayList = forecast.map {
            // Each day becomes one row. Missing temperatures and icon ids become 0, only the
            // daytime wind is used, and type is 2. The adapter then gets the full list, and the
            // short list keeps the first 6 rows.
            ForecastItem().apply {
                time = it.predictDate
                weekDay = DateUtils.getWeek(it.predictDate)
                weatherTextDay = it.conditionDay
                weatherTextNight = it.conditionNight
                tempDay = it.tempDay?.toInt() ?: 0
                tempNight = it.tempNight?.toInt() ?: 0
                windLevel = it.windLevelDay
                windDirection = it.windDirDay
                iconDay = it.conditionIdDay?.toInt() ?: 0
                iconNight = it.conditionIdNight?.toInt() ?: 0
                type = 2
            }
        }.toMutableList()
        // 生成短期天气预报列表
        shortForecastList = forecast15DayList?.take(6)?.toMutableList()
        // 更新适配器数据
        forecastAdapter?.setList(forecast15DayList)
    }

    /**
     * 绑定24小时天气预报数据
     *
     * @param weatherInfo
     */
    private fun bindHourly(weatherInfo: WeatherInfo) {
        val hourly = weatherInfo.hourly
        // A null or empty hourly list keeps the previous hourlyList and skips the chart update.
        if (!hourly.isNullOrEmpty()) {
            // Sunrise and sunset come from the current condition and are the same for every hour.
            hourlyList = hourly.map {
                //日出时间
                val sunriseTime = weatherInfo.condition?.sunRise
                //日落时间
                val sunsetTime = weatherInfo.condition?.sunSet
                //预报时间
                val forecastTime = it.updatetime
                HourlyItem().apply {
                    time = it.hour
                    // A missing temperature becomes 0.0.
                    tem = it.temp?.toDouble() ?: 0.0
                    weather = it.condition
                    windLevel = it.windlevel
                    // A missing wind direction is passed as an empty string.
                    windDirection = WeatherUtils.getWindDirectionText(it.windDir ?: "")
                    // Hours whose time lies between sunrise and sunset get the day icon, and all
                    // other hours get the night icon. The range check is done by WeatherUtils in
                    // the yyyy-MM-dd HH:mm:ss format.
                    weatherIcon = if (WeatherUtils.isDateInRange(sunriseTime, sunsetTime, forecastTime, "yyyy-MM-dd HH:mm:ss")
                    ) {
                        it.iconDay?.toInt() ?: 0
                    } else {
                        it.iconNight?.toInt() ?: 0
                    }
                    humidity = it.humidity
                    type = 2
                }
            }.toMutableList()
            // Runs only after hourlyList has been replaced.
            updateHourlyChart()
        }
    }

    /**
     * 更新24小时天气预报图表
     */
    private fun updateHourlyChart() {
        hourlyList?.let {
            // The data goes to a chart object created here on each call.
            HourlyTrendChart().setData(it)
        }
    }

    /**
     * 绑定天气汇总数据
     */
    private fun bindTrendSummary(forecast: List<ForecastDay>) {
        // Counts cooling days as drops from the previous day's daytime temperature of at least
        // TEMP_DROP_THRESHOLD (3), and rain days by the daytime text.
        var coolingDays = 0
        var rainDays = 0
        forecast.forEachIndexed { index, forecastDay ->
            val prev = forecast.getOrNull(index - 1)
            // The first day has no previous day, so it never counts as cooling.
            if (prev != null) {
                // With no previous temperature the drop is 0. A missing current temperature counts
                // as 0, so the previous day's value then becomes the drop.
                val tempDrop = prev.tempDay?.let { prevTemp ->
                    prevTemp.toInt() - (forecastDay.tempDay?.toInt() ?: 0)
                } ?: 0
                // Daytime temperatures 25, 21, 20 give drops of 4 and 1, so one cooling day.
                if (tempDrop >= TEMP_DROP_THRESHOLD) {
                    coolingDays++
                }
            }
            // Any daytime condition that contains the character "雨" counts as a rain day.
            if (forecastDay.conditionDay?.contains("雨") == true) {
                rainDays++
            }
        }
        // Both counts are always written, including 0 results.
        requireView().findViewById<TextView>(R.id.tv_temp_jiang).text = "${coolingDays}天降温"
        requireView().findViewById<TextView>(R.id.tv_rain_jiang).text = "${rainDays}天有雨"
    }

    /**
     * 设置更新时间
     *
     * @param value
     */
    private fun setUpdateTime(value: String?) {
        // Null shows as an empty label.
        requireView().findViewById<TextView>(R.id.tv_update_time).text = value ?: ""
    }

    /**
     * 设置描述文本
     *
     * @param value
     */
    private fun setDescription(value: String) {
    }

    /**
     * 设置趋势提示文本
     *
     * @param value
     */
    private fun setTrendTip(value: String) {
    }

    /**
     * 设置温度
     *
     * @param value
     */
    private fun setTem(value: String?) {
        // Only stored in currentWeather; no view is updated.
        currentWeather.tem = value
    }

    /**
     * 设置最高最低温度
     *
     * @param maxTem
     * @param minTem
     */
    private fun setHighLowTemp(maxTem: String, minTem: String) {

    }

    /**
     * 设置夜间温度
     *
     * @param value
     */
    private fun setNightTemp(value: String) {

    }

    /**
     * 设置温度范围
     *
     * @param value
     */
    private fun setTemRange(value: String) {
        // Stored in currentWeather and also shown on the card's temperature label.
        currentWeather.temRange = value
        requireView().findViewById<TextView>(R.id.tv_city_weather_tem).text = value
    }

    /**
     * 设置风向风力
     *
     * @param windLevel
     * @param windDir
     */
    private fun setWind(windLevel: String?, windDir: String?) {
        // Direction then level then the unit: "N" and "3" give "N3级".
        val windValue = "$windDir${windLevel}级"
        currentWeather.windStr = windValue
    }

    /**
     * 设置今日天气图标
     *
     * @param index
     */
    private fun setTodayIcon(index: Int) {
        // The index is used directly as a drawable resource id, as returned by
        // WeatherUtils.getMojiWeatherBigIcon.
        currentWeather.iconId = index
        requireView().findViewById<ImageView>(R.id.iv_today_weather).setImageResource(index)
    }

    /**
     * 设置天气文本
     *
     * @param value
     */
    private fun setWeatherText(value: String?) {
        // Shown on the card and kept in currentWeather.
        requireView().findViewById<TextView>(R.id.tv_city_weather_text).text = value
        currentWeather.weatherStr = value
    }

    /**
     * 设置 AQI 数值和颜色
     *
     * @param value
     * @param airColor
     */
    private fun setAqiValue(value: String, airColor: Int) {
    }

    /**
     * 设置 AQI 颜色
     *
     * @param value
     * @param airColor
     */
    private fun setAqiColor(value: String, airColor: Int) {

    }

    /**
     * 设置空气质量指数
     *
     * @param value
     * @param airText
     * @param iconId
     */
    private fun setAirQuality(value: String, airText: String, iconId: Int, airColor: Int) {
        // The label shows the quality text followed by the number, and the icon is looked up again
        // from airText.
        requireView().findViewById<TextView>(R.id.tv_city_weather_air).text = "$airText$value"
        requireView().findViewById<ImageView>(R.id.iv_contaminate)
            .setImageResource(WeatherUtils.getAirQualityIcon(airText))
        // The quality text and number are also kept in currentWeather.
        currentWeather.airStr = airText
        currentWeather.airValue = value
    }

    /**
     * 设置头条标题
     *
     * @param value
     */
    private fun setHeadline(value: String?) {
        // The headline uses the project's AlwaysFocusedTextView.
        requireView().findViewById<AlwaysFocusedTextView>(R.id.tv_headline).text = value
    }

    /**
     * 暂停时关闭加载框
     */
    override fun onPause() {
        super.onPause()
        // Closes the loading dialog, if any, when the page is paused.
        loadingDialog?.dismiss()
    }

    // ========================= EventBus 消息接收 =========================

    /**
     * 注册 EventBus 事件总线
     */
    private fun registerEventBus() {
        // The check prevents a second registration when a new view is created for the same
        // instance.
        if (!EventBus.getDefault().isRegistered(this@CityWeatherFragment)) {
            EventBus.getDefault().register(this@CityWeatherFragment)
        }
    }

    /**
     * 当 CityEvent 被发布时由 EventBus 在主线程调用
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CityEvent) {
        // Only "up" actions for this page's own city are handled; everything else is ignored.
        if (event.action != "up") {
            return
        }
        val parent = parentFragment as? WeatherFragment
        if (event.cityId != selectedCity?.cityId) {
            return
        }
        // The toolbar color is applied, then the scroll is reset to the top.
        parent?.applyToolbarColor()
        // Posting to the view defers the scroll until the view's queued work runs.
        requireView().findViewById<InterceptingScrollView>(R.id.nestedScrollView).post {
            requireView().findViewById<InterceptingScrollView>(R.id.nestedScrollView).scrollTo(0, 0)
        }
    }

    /**
     * 当前页是否可见（用户可见提示）
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Read by fetchWeather to decide whether a loading dialog may be shown.
        this.isVisibleToUser = isVisibleToUser
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    override fun onDestroy() {
        super.onDestroy()
        // Closes the loading dialog and cancels the fetch when the fragment itself is destroyed.
        loadingDialog?.dismiss()
        weatherJob?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistered with the view, and the weather job is cancelled with it; onViewCreated
        // loads the weather again for a new view.
        weatherJob?.cancel()
        // The check prevents unregistering a fragment that is not registered.
        if (EventBus.getDefault().isRegistered(this@CityWeatherFragment)) {
            EventBus.getDefault().unregister(this@CityWeatherFragment)
        }
    }

    override fun getLayoutId(): Int {
        // Layout inflated for this page; all the view ids used above come from it.
        return R.layout.fragment_city_weather_new
    }
}
