/*
 * Shows hot cities in a three-column grid. A tap returns the chosen city and the start station to
 * the host activity as an OK result, then finishes it. initView reads the station, builds the
 * list, attaches the click handler, then loads the cities. Taps are throttled through the
 * fragment's lastClickTime, and looked-up views stay in viewCache until the view is destroyed.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.braroren.aasef.zxdetails.SelectAddressActivity
import com.weather.app.zxdetails.model.WeatherCity
import com.hzjl.train.tyzkhcp.R

// 热门城市文件

class HotStationFragment : BaseFragment() {

    /**
     * Pending callbacks and messages on this main-thread handler are dropped in onPause.
     */
    val handler = Handler(Looper.getMainLooper())

    companion object {
        const val CLICK_INTERVAL = 2000L  // 点击间隔 2秒

        fun handleItemClick(fragment: HotStationFragment, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // 防止重复点击
            if (fragment.clicking) return
            fragment.clicking = true

            // 时间间隔检查
            if (System.currentTimeMillis() - fragment.lastClickTime < CLICK_INTERVAL) {
                // At 11500 ms after a tap accepted at 10000 ms, the gap is 1500 < 2000, so the tap
                // is ignored; lastClickTime is left as is, so the window stays anchored to the
                // last accepted tap.
                fragment.clicking = false
                return
            }
            fragment.lastClickTime = System.currentTimeMillis()
            // The flag is cleared on both paths; the cast below assumes every adapter item is a
            // WeatherCity.
            fragment.clicking = false

            // 获取选中的城市
            val city = adapter.data[position] as WeatherCity
            fragment.finishWithResult(city)
        }
    }

    /**
     * requireActivity throws if the fragment is not attached to an activity.
     */
    private fun finishWithResult(city: WeatherCity) {
        val result = Intent().apply {
            // 传递启动页的车站信息
            putExtra("hcpStation", startStation)
            // 传递热门城市的车站信息
            putExtra("cityStation", city.city)
        }
        requireActivity().apply {
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    private fun initRecyclerView() {
        (findViewById(R.id.recyclerView) as RecyclerView).layoutManager = GridLayoutManager(requireContext(), 3)
        (findViewById(R.id.recyclerView) as RecyclerView).addItemDecoration(GridSpacingItemDecoration(DensityUtils.dp2px(8.0f)))
        (findViewById(R.id.recyclerView) as RecyclerView).adapter = hotCityAdapter
    }

    private fun setItemClickListener() {
        hotCityAdapter.setOnItemClickListener { adapter, view, position ->
            handleItemClick(this, adapter, view, position)
        }
    }

    private fun readStartStation() {
        // 读取启动页的车站信息
        val station = (activity as? SelectAddressActivity)?.intent?.getStringExtra("hcpStation")
        // This placeholder is used when the host is not a SelectAddressActivity or has no such
        // extra.
        startStation = station ?: "startStation"
    }

    private fun loadCityList() {
        // 加载热门城市列表数据
        val cities = CityRepository.getHotCities()
        // An empty list leaves the adapter's current data unchanged.
        if (cities.isNotEmpty()) {
            hotCityAdapter.setList(cities)
        }
    }

    var startStation: String = "startStation"

    override fun initView(savedInstanceState: Bundle?) {

        readStartStation()
        initRecyclerView()
        setItemClickListener()
        loadCityList()
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
    }

    override fun initData() {}


    private val hotCityAdapter: HotCityAdapter by lazy {
        HotCityAdapter(R.layout.item_hot_city)
    }

    override fun getLayoutId(): Int = R.layout.fragment_hot_city

    var lastClickTime = 0L
    var clicking = false

    val viewCache = mutableMapOf<Int, View>()

    override fun clearViewCache() {
        viewCache.clear()
    }

    // 先查缓存，未命中时从根视图查找并缓存
    override fun findViewById(viewId: Int): View? = viewCache[viewId] ?: view?.findViewById<View>(viewId)?.also {
        // Only views that are found get cached, so a missing id is searched again on each call.
        viewCache[viewId] = it
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache here stops views from the destroyed hierarchy being returned later.
        clearViewCache()
    }
}
