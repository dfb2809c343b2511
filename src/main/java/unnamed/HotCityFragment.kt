/*
 * Lists hot cities in a three-column grid. Tapping one adds it to the saved city list, opens
 * MainActivity, and announces the choice over EventBus. initView sets up the RecyclerView and
 * fills the adapter from CityManager's hot cities. onCityItemClick throttles taps, checks the
 * saved list's size and duplicates, then calls CityManager.addCity before navigating.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.braroren.aasef.MainActivity
import com.weather.app.core.bean.CityEvent
import com.weather.app.core.bean.WeatherCity
import com.hzjl.train.tyzkhcp.R
import org.greenrobot.eventbus.EventBus

class HotCityFragment : BaseFragment() {
    /**
     * 处理点击事件时防抖
     */
    private var lastClickTime: Long = 0
    private var isProcessing = false
    private val mainHandler = Handler(Looper.getMainLooper())

    var tabIndex: Int = 0
    /**
     * Built on first use in initView; lazy keeps one adapter for the fragment's life.
     */
    private val cityAdapter: CityAdapter by lazy {
        CityAdapter(R.layout.item_hot_city)
    }
    class CityAdapter(@LayoutRes layoutId: Int) :
        BaseQuickAdapter<WeatherCity, BaseViewHolder>(layoutId) {
        /**
         * Names longer than five characters show only their first two characters, so a
         * six-character name shows two. Names of one to five show whole. A null or empty name
         * leaves the view's existing text untouched.
         */
        override fun convert(holder: BaseViewHolder, item: WeatherCity) {
            item.city?.let {
                if (it.isNotEmpty()) {
                    if (it.length > 5) {
                        holder.setText(R.id.textView, it.substring(0, 2))
                    } else {
                        holder.setText(R.id.textView, item.city)
                    }
                }
            }
            // The label is selected exactly when CityManager has a non-empty address for this
            // city's code.
            holder.getView<TextView>(R.id.textView).isSelected =
                !TextUtils.isEmpty(CityManager.getAddressByCode(item.code))
        }


    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(GridSpacingItemDecoration(DensityUtils.dp2px(8f)))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = cityAdapter

        cityAdapter.setOnItemClickListener { adapter, view, position ->
            onCityItemClick(adapter, view, position)

        }

        // An empty hot city list leaves the adapter's current data in place.
        CityManager.getHotCities().let {
            if (it.size > 0) {
                cityAdapter.setNewInstance(it)
            }
        }
    }

    private fun onCityItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (isProcessing) return
        isProcessing = true
        // 防止2秒内多次点击
        if (System.currentTimeMillis() - lastClickTime < 2000) {
            isProcessing = false
            return
        }
        lastClickTime = System.currentTimeMillis()
        isProcessing = false

        val item = adapter.data[position] as WeatherCity
        val clickCityList = CityManager.loadCityList()
        // 只能保存10个城市
        if (clickCityList.size == 10) {
            ToastUtils.showShort("最多只能添加10个城市")
            return
        }
        var isExist: Boolean = false
        // TextUtils.equals treats two null codes as equal, so a null-coded city matches another
        // null-coded entry.
        for (cityEntity in clickCityList) {
            if (TextUtils.equals(item.code, cityEntity.code)) {
                isExist = true
            }
        }
        if (isExist) {
            ToastUtils.showShort("当前城市已存在")
            return
        }

        if (CityManager.addCity(item)) {
            // The selection event is posted 100 ms later on the main thread, after the switch to
            // MainActivity starts. It has a handler of its own, so it still goes out when this
            // fragment is destroyed first.
            Handler(Looper.getMainLooper()).postDelayed({ postCitySelectedEvent(item) }, 100)
            // 跳转到 MainAct
            val intent = Intent(activity, MainActivity::class.java)
            // CLEAR_TOP closes activities above an existing MainActivity. The host activity is
            // then finished separately.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            activity?.finish()
        } else {
            ToastUtils.showShort("最多只能添加10个城市")
        }
    }

    // 发送城市选择事件
    private fun postCitySelectedEvent(selectedCity: WeatherCity) {
        // The event carries cityId, not code, tagged "city_select".
        EventBus.getDefault().post(CityEvent(selectedCity.cityId, "city_select"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops anything still waiting on mainHandler; the city event is not posted there.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onLazyLoad() {

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * This layout supplies the recyclerView looked up in initView.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_hot_city
    }

}
