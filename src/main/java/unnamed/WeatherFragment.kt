/*
 * Shows one weather page per saved city in a swipeable pager, with the current city's name in the
 * toolbar, a page-count indicator and a left drawer holding the city menu. The cityList property,
 * loaded from CityManager, is what the pager adapter, indicator, header and click handlers all
 * read, so each reload is followed by notifyDataSetChanged and an indicator update. City changes
 * arrive as CityEvent messages on EventBus, from the drawer's open callback and from a location
 * observer on CityObservable, and each path reloads the list and picks the page to show. The
 * adapter is created in onActivityCreated, and the handlers that call notifyDataSetChanged need it
 * to exist.
 */
package unnamed

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.weather.app.core.bean.CityEvent
import com.weather.app.core.bean.WeatherCity
import com.braroren.aasef.cccer.indicator.PageIndicator
import com.braroren.aasef.cccer.indicator.ScrollControlViewPager
import com.hzjl.train.tyzkhcp.R
import com.iootg.dffgc.AppInitApplication
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.Observer

/**
 * 主界面，包含城市列表
 */
class WeatherFragment : BaseFragment() {

    /**
     * Assigned in setupViewPager; selectCityById, onCitySelectChange and reloadCities throw
     * UninitializedPropertyAccessException if they run before that.
     */
    private lateinit var weatherPagerAdapter: WeatherPagerAdapter
    /**
     * Stays null until initDrawerHelper runs, which is why every drawer callback reaches it
     * through safe calls.
     */
    private var drawerHelper: CityMenuFragment? = null


    /**
     * Null only before loadCities runs; the adapter count, the indicator and the header read it
     * live, so replacing it must be followed by notifyDataSetChanged.
     */
    private var cityList: List<WeatherCity>? = null
    private var loaded = false
    /**
     * Set only by onPageSelected and never reset when the list reloads, so openCityDrawer checks
     * it against the list size before use.
     */
    private var currentPage = 0


    /**
     * Reloads the list, then jumps without animation to the city whose cityId matches, or to page
     * 0 if none does: with ids [5, 9, 12], cityId 9 selects page 1, while cityId 7 gives
     * indexOfFirst -1, takeIf yields null and page 0 is used.
     */
    private fun selectCityById(cityId: Int) {
        Log.i(TAG, "城市选择: $cityId")

        cityList = CityManager.loadCityList()
        // showContent puts the first city in the header; once the position is known, the selected
        // city's address overwrites it further down.
        showContent()
        weatherPagerAdapter.notifyDataSetChanged()

        findView<ScrollControlViewPager>(R.id.viewpager).offscreenPageLimit = 1

        // A local copy lets Kotlin smart-cast to a non-null list after isNullOrEmpty, which the
        // mutable property does not allow.
        val cityList = cityList
        if (cityList.isNullOrEmpty()) {
            showNetworkError()
            updateIndicator()
            return
        }

        val position = cityList.indexOfFirst { it.cityId == cityId }.takeIf { it >= 0 } ?: 0

        findView<ScrollControlViewPager>(R.id.viewpager).setCurrentItem(position, false)


        findView<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.color_accent))
        if(position <cityList.size) {
            findView<AppCompatTextView>(R.id.tvHeadAddress).text =
                getDisplayAddress(cityList[position])
        }
        updateIndicator()

    }

    private fun updateIndicator() {
        // The indicator shows only with two or more cities; with one city there is nothing to page
        // through.
        val hasMultipleCities = !cityList.isNullOrEmpty() && cityList!!.size > 1
        findView<PageIndicator>(R.id.indicator).visibility = if (hasMultipleCities) View.VISIBLE else View.GONE
        findView<PageIndicator>(R.id.indicator).count = cityList?.size ?: 0
    }

    /**
     * 添加页面监听器
     */
    private fun addPageListener(){
        // currentPage must be recorded here because openCityDrawer reads it to choose which city
        // to refresh.
        findView<ScrollControlViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPage = position
                onPageChanged(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Order matters: the list loads before setupViewPager so the indicator count is right, and
     * showContent runs last, once the adapter, drawer and listeners are in place.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 注册 EventBus
        registerEventBus()

        // 加载城市列表
        loadCities()

        // 设置 Toolbar
        setupToolbar()

        // 初始化 DrawerHelper
        initDrawerHelper()

        // 设置 ViewPager
        setupViewPager()

        // 设置点击监听
        setupClickListeners()
        showContent()

    }

    /**
     * 加载城市列表
     */
    private fun loadCities() {
        cityList = CityManager.loadCityList()
    }

    /**
     * 注册 EventBus
     */
    private fun registerEventBus() {
        EventBus.getDefault().register(this)
    }

    /**
     * 设置 Toolbar
     */
    private fun setupToolbar() {
        StatusBarHelper.applyTo(findView(R.id.toolbar))

    }

    /**
     * 初始化 DrawerHelper
     */
    private fun initDrawerHelper() {
        // The menu is added through the activity's fragment manager, not childFragmentManager, and
        // commit is asynchronous, so the menu fragment is attached some time after this returns.
        drawerHelper = CityMenuFragment.newInstance( findView<DrawerLayout>(R.id.drawer_layout))

        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.replace(R.id.navigation_view, drawerHelper!!)
            ?.commit()

        // The drawer callbacks call into drawerHelper, so the listener is added only after it has
        // been assigned.
        setupDrawer()
    }

    /**
     * 设置 ViewPager
     */
    private fun setupViewPager() {
        // childFragmentManager ties the page fragments to this fragment's lifecycle rather than
        // the activity's.
        weatherPagerAdapter = WeatherPagerAdapter(childFragmentManager)
        findView<ScrollControlViewPager>(R.id.viewpager).adapter = weatherPagerAdapter
        findView<PageIndicator>(R.id.indicator).setViewPager( findView(R.id.viewpager))
         findView<PageIndicator>(R.id.indicator).count = cityList?.size ?: 0
         findView<PageIndicator>(R.id.indicator).setColors(Color.parseColor("#ffffff"), Color.parseColor("#4dffffff"))
        addPageListener()
    }

    /**
     * 设置点击监听
     */
    private fun setupClickListeners() {
        // 切换城市按钮
        findView<TextView>(R.id.ivHomeAddAddress).onClick {
            // Both the add-address button and the address area open the same drawer, refreshing
            // the current city first.
            openCityDrawer()
        }

        // 地址区域
        findView<LinearLayout>(R.id.llAddress).onClick {
            openCityDrawer()
        }

    }

    /**
     * 显示网络错误布局
     */
    private fun showNetworkError() {
        // The pager stays in place; the header and add-address button are cleared, and the toolbar
        // returns to the accent color.
        findView<RelativeLayout>(R.id.ll_net_error).visibility = View.VISIBLE
        findView<AppCompatTextView>(R.id.tvHeadAddress).text =""
        resetAddressView()
        restoreToolbarColor()
    }

    /**
     * 显示内容
     */
    private fun showContent() {
        findView<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        updateIndicator()
        // This branch chooses between the error layout and city data; selectCityById and
        // onCitySelectChange come back through it after reloading.
        if (cityList.isNullOrEmpty()) {
            showNetworkError()
        } else {
            showCityData()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onActivityCreated; without it, EventBus would keep this
        // fragment and go on delivering events to it.
        EventBus.getDefault().unregister(this)
    }


    private fun setupDrawer() {
        findView<DrawerLayout>(R.id.drawer_layout).addDrawerListener(object : androidx.drawerlayout.widget.DrawerLayout.DrawerListener{
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {
                this@WeatherFragment.onDrawerOpened()
            }

            override fun onDrawerClosed(drawerView: View) {
                // Closing the drawer refreshes the menu, as does a drag that begins while it is
                // closed.
                drawerHelper?.refresh()
            }

            override fun onDrawerStateChanged(newState: Int) {
                // A drawer starting to open lists the cities saved since it last closed.
                if (newState != DrawerLayout.STATE_IDLE && !findView<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.LEFT)) drawerHelper?.refresh()
            }
        })

    }
    /**
     * Reads a fresh list without storing it in cityList. If the menu reports hasLoaded or no city
     * remains, a city_select_change event is posted DELAY_MILLIS (100 ms) later through the menu's
     * handler, and nothing is posted if that handler is null. The two menu flags are then reset
     * for the next opening.
     */
    private fun onDrawerOpened() {
        val cityList = CityManager.loadCityList()
        if (drawerHelper?.hasLoaded == true || cityList.isEmpty()) {
            drawerHelper?.handler?.postDelayed({
                // -1 is not a city id; the "city_select_change" handler ignores the id and
                // returns to the first page.
                EventBus.getDefault().post(CityEvent(-1, "city_select_change"))
            }, DELAY_MILLIS)
        }
        drawerHelper?.clickLocked = false
        drawerHelper?.hasLoaded = false
    }

    /**
     * 城市选择变化
     */
    private fun onCitySelectChange() {
        // Unlike selectCityById, this always returns to page 0, using the one-argument
        // setCurrentItem rather than a jump without animation.
        Log.i(TAG, "城市选择变化")

        // 重新加载城市列表
        cityList = CityManager.loadCityList()

        // 重置 ViewPager
        showContent()
        weatherPagerAdapter.notifyDataSetChanged()
        findView<ScrollControlViewPager>(R.id.viewpager).offscreenPageLimit = 1

        // The property is read again here, so the !! further down relies on this check having
        // passed.
        if (cityList.isNullOrEmpty()) {
            showNetworkError()
            updateIndicator()
            return
        }

        // 回到第一页
        findView<ScrollControlViewPager>(R.id.viewpager).setCurrentItem(0)

        // 更新地址显示
        findView<AppCompatTextView>(R.id.tvHeadAddress).text = getDisplayAddress(cityList!![0])

        updateIndicator()

    }

    /**
     * 恢复 Toolbar 颜色
     */
    fun restoreToolbarColor() {
        findView<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.color_accent))
    }

    /**
     * 设置 Toolbar 透明度
     */

    fun setToolbarAlpha(y: Int, scroll: Int) {
        val realY = Math.min(y, scroll)
        val alpha = if (realY > y) y else realY
        // Alpha scales linearly from 0 at scroll 0 to 255 once the scroll reaches y, and sits in
        // the top byte over the accent RGB. For example, y = 200 and scroll = 100 gives alpha 127,
        // about half opacity. A y of 0 throws on division by zero.
        findView<Toolbar>(R.id.toolbar).setBackgroundColor(alpha * 255 / y shl 24 or accentColor)
    }



    /**
     * 打开城市 Drawer
     */
    private fun openCityDrawer() {
        // 在打开侧边栏前，刷新当前城市的数据
        val cityList = cityList
        // Only the city on the current page is refreshed through updateCityBean; with no cities,
        // or a currentPage past the end, the drawer opens with no refresh.
        if (!cityList.isNullOrEmpty()) {
            // 如果当前页在有效范围内
            if (cityList.size > currentPage) {
                // 获取当前城市
                val currentCity = cityList[currentPage]
                // 主动触发该城市的更新
                CityManager.updateCityBean(currentCity, true)
            }
        }

        findView<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.LEFT, true)
    }

    /**
     * 页面变化
     */
    private fun onPageChanged(position: Int) {

        // The "up" event posted below also reaches this fragment's own onMessageEvent, which has
        // no branch for it and ignores it.
        val cityList = cityList
        if (cityList.isNullOrEmpty()) {
            return
        }

        if (position < cityList.size) {
            val city = cityList[position]
            findView<AppCompatTextView>(R.id.tvHeadAddress).text = getDisplayAddress(city)
            // 发送当前城市的事件
            EventBus.getDefault().post(CityEvent(city.cityId, "up"))
        }

    }

    /**
     * 重置地址显示
     */
    private fun resetAddressView() {
        // compoundDrawablePadding is in pixels, so the 8 is not scaled by screen density.
        findView<TextView>(R.id.ivHomeAddAddress).text = ""
        findView<TextView>(R.id.ivHomeAddAddress).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        findView<TextView>(R.id.ivHomeAddAddress).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(requireContext(), R.mipmap.icon_home_head_add_address_fff), null, null, null)

        findView<TextView>(R.id.ivHomeAddAddress).compoundDrawablePadding = 8

    }


    /**
     * ViewPager 适配器
     */
    inner class WeatherPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * A position outside the list builds a page with a null city instead of throwing; getCount
         * normally keeps positions within range.
         */
        override fun getItem(position: Int): Fragment {
            val cityList = cityList
            return if (!cityList.isNullOrEmpty() && position < cityList.size) {
                CityWeatherFragment.newInstance(1, cityList[position])
            } else {
                CityWeatherFragment.newInstance(1, null)
            }
        }

        override fun getCount(): Int = cityList?.size ?: 0

        /**
         * POSITION_NONE makes every existing page be dropped and rebuilt on notifyDataSetChanged,
         * so a reordered or shortened list never leaves a page showing a removed city.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * 显示城市数据
     */
    private fun showCityData() {
        // Reached only from showContent after the list was found non-empty, which the !! below
        // relies on.
        findView<RelativeLayout>(R.id.ll_net_error).visibility = View.GONE
        resetAddressView()
        applyToolbarColor()
        findView<ScrollControlViewPager>(R.id.viewpager).offscreenPageLimit = 1

        // 初始化显示第一个城市
        val cityList = cityList
        if (!cityList!!.isEmpty()) {
            findView<AppCompatTextView>(R.id.tvHeadAddress).text = getDisplayAddress(cityList[0])
        }

        // 观察定位状态
        observeCityState()

    }

    /**
     * 应用 Toolbar 颜色
     */
    fun applyToolbarColor() {
        findView<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.color_accent))
    }


    /**
     * Picks the most specific non-empty place name: district, then city, then province, else an
     * empty string. A city with an empty district and a non-empty city name shows the city name.
     */
    private fun getDisplayAddress(city: WeatherCity): String {
        return when {
            !TextUtils.isEmpty(city.district) -> city.district
            !TextUtils.isEmpty(city.city) -> city.city!!
            else -> city.province ?: ""
        }
    }


    /**
     * One observer, so showCityData adding it again changes nothing; it is removed with the view.
     * Only state 1 is acted on, and the list reloads only when addLocation returns 1.
     */
    private val cityStateObserver = Observer { observable, arg ->
        val newState = (observable as CityObservable).address
        if (newState.state == 1) {
            if (CityManager.addLocation(newState) == 1) {
                reloadCities()
            }
        }
    }

    /**
     * 观察定位状态
     */
    private fun observeCityState() {
        // The observer is added before startLocating so it is in place when a result is reported;
        // each later showCityData adds nothing new but starts locating again.
        CityObservable.instance.addObserver(cityStateObserver)

        CityObservable.instance.startLocating()
    }


    /**
     * 重新加载城市
     */
    private fun reloadCities() {
        // Unlike onCitySelectChange, this skips showContent, so the error layout and toolbar stay
        // as they were; only the pages, header and indicator change.
        cityList = CityManager.loadCityList()
        weatherPagerAdapter.notifyDataSetChanged()
        findView<ScrollControlViewPager>(R.id.viewpager).offscreenPageLimit = 1

        if (!cityList.isNullOrEmpty()) {
            findView<ScrollControlViewPager>(R.id.viewpager).setCurrentItem(0)
            findView<AppCompatTextView>(R.id.tvHeadAddress).text = getDisplayAddress(cityList!![0])
        }
        updateIndicator()
    }

    // ======================== EventBus 处理 ========================


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CityEvent) {
        // action 为空时不处理
        if (event.action == null) return

        // MAIN thread mode is needed because every branch touches views. "scrollUp" and
        // "scrollDown" both set the opaque accent color, replacing any alpha set by
        // setToolbarAlpha.
        when (event.action) {
            "scrollUp" -> {
                findView<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.color_accent))
            }
            "scrollDown" -> {
                findView<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.color_accent))
            }
            "city_select_change" -> {
                onCitySelectChange()
            }
            "city_select" -> {
                selectCityById(event.cityId)
            }
        }
    }

    companion object {
        const val TAG = "TYKHCPNG"
        /**
         * Milliseconds that onDrawerOpened waits before posting city_select_change.
         */
        const val DELAY_MILLIS: Long = 100
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_weather
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops location results from calling findView after the view is gone; a new view adds the
        // observer again through showCityData.
        CityObservable.instance.deleteObserver(cityStateObserver)
    }

    /**
     * Read once at construction through the application context, because the fragment has no
     * context of its own yet. Masking with 0x00FFFFFF turns 0xFFRRGGBB into 0x00RRGGBB, so
     * setToolbarAlpha can OR in its own alpha byte.
     */
    private val accentColor: Int =
        ContextCompat.getColor(AppInitApplication.contextDelegate.applicationContext, R.color.color_accent) and 0x00FFFFFF
}
