/*
 * Shows the saved weather cities in a drawer list where a tap selects a city, a right-swipe menu
 * deletes one, a long-press drag reorders them, and an add button opens address selection.
 * initView first detaches the adapter, registers the swipe menu, click, drag and add-button
 * handlers, then reattaches the adapter, sets the animator and empty view, and reloads cities from
 * CityManager. Selections and deletions reach other screens as EventBus CityEvent posts delayed
 * 100 ms on the main-thread handler. The drawer is held in a static field set by newInstance and
 * shared by every instance.
 */
package unnamed

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.braroren.aasef.cccer.ffrdg.AddressSelectActivity
import com.weather.app.core.bean.CityEvent
import com.weather.app.core.bean.WeatherCity
import com.hzjl.train.tyzkhcp.R
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.Collections

class CityMenuFragment : BaseFragment() {

    /**
     * Runs the delayed EventBus posts; onDestroyView clears its pending callbacks so they do not
     * fire after the view is gone.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Once a content tap sets this, onItemClick ignores every later content tap on this fragment
     * instance.
     */
    var clickLocked: Boolean = false

    /**
     * Lazy, so refresh and repeated initView calls reuse one adapter instead of creating a new one
     * each time.
     */
    private val adapterLazy = lazy { CityListAdapter() }
    private fun getCityAdapter(): CityListAdapter = adapterLazy.value

    override fun getLayoutId(): Int = R.layout.left_menu

    override fun initData() {
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        // Added here rather than in initView, so calling refresh does not stack another spacing
        // decoration on each rebuild.
        requireView().findViewById<SwipeRecyclerView>(R.id.recycler_city).addItemDecoration(GridSpacingItemDecoration(DensityUtils.dp2px(8f)))
        initView()
    }

    private fun initView() {
        requireView().findViewById<SwipeRecyclerView>(R.id.recycler_city).layoutManager = LinearLayoutManager(requireContext())
        // Detached first because SwipeRecyclerView rejects a swipe menu creator or menu click
        // listener once an adapter is attached; it is set again after the handlers.
        requireView().findViewById<SwipeRecyclerView>(R.id.recycler_city).adapter = null
        initSwipeMenu()
        initItemMenuClick()
        initItemChildClick()
        initItemMove()
        initAddButton()
        requireView().findViewById<SwipeRecyclerView>(R.id.recycler_city).adapter = getCityAdapter()

        initAnimator()
        // Turns off the adapter's own item load animation; the add and remove animations from
        // initAnimator still apply.
        getCityAdapter().animationEnable = false
        // The old empty view is removed before a new one is set, so repeated refreshes leave
        // exactly one, shown whenever the city list is empty.
        getCityAdapter().removeEmptyView()
        getCityAdapter().setEmptyView(R.layout.layout_city_empty_view)
        loadCities()
    }

    /**
     * Replaces the whole adapter list with the stored one, so after a deletion the screen matches
     * CityManager's data.
     */
    private fun loadCities() {
        val cities = CityManager.loadCityList()
        getCityAdapter().setList(cities)
    }

    private fun initSwipeMenu() {
        requireView().findViewById<SwipeRecyclerView>(R.id.recycler_city).setSwipeMenuCreator { leftMenu, rightMenu, viewType ->
            createSwipeMenu(this, leftMenu, rightMenu, viewType)
        }
    }

    private fun initItemMenuClick() {
        requireView().findViewById<SwipeRecyclerView>(R.id.recycler_city).setOnItemMenuClickListener { menuBridge, adapterPosition ->
            onItemMenuClick(this, menuBridge, adapterPosition)
        }
    }

    private fun initItemChildClick() {
        getCityAdapter().setOnItemChildClickListener { adapter, view, position ->
            onItemClick(this, adapter, view, position)
        }
    }

    private fun initItemMove() {
        requireView().findViewById<SwipeRecyclerView>(R.id.recycler_city).isLongPressDragEnabled = true
        requireView().findViewById<SwipeRecyclerView>(R.id.recycler_city).setOnItemMoveListener(object : OnItemMoveListener {
            override fun onItemMove(start: RecyclerView.ViewHolder?, end: RecyclerView.ViewHolder?): Boolean {
                // A missing view holder falls back to position 0, which the guard below then
                // refuses.
                val from = start?.adapterPosition ?: 0
                val to = end?.adapterPosition ?: 0
                // the first entry stays in place
                if (from == 0 || to == 0) return false
                // Dragging from 2 to 3 swaps data[2] and data[3], saves that order, then animates
                // the move, so storage and screen agree.
                Collections.swap(getCityAdapter().data, from, to)
                CityManager.saveCityList(getCityAdapter().data)
                getCityAdapter().notifyItemMoved(from, to)
                return true
            }
            // Swipe-to-dismiss does nothing; deletion goes only through the swipe menu button.
            override fun onItemDismiss(vh: RecyclerView.ViewHolder?) {}
        })
    }

    private fun initAddButton() {
        requireView().findViewById<ImageView>(R.id.btn_add).onClick {
            // The drawer is closed before address selection opens; the null-safe call skips this
            // when no drawer was passed to newInstance.
            drawerLayout?.closeDrawers()
            AddressSelectActivity.start(requireContext(), 1)

        }
    }

    private fun initAnimator() {
        val itemAnimator = CityItemAnimator()
        itemAnimator.addDuration = 1000
        itemAnimator.removeDuration = 1000
        requireView().findViewById<SwipeRecyclerView>(R.id.recycler_city).itemAnimator = itemAnimator
    }

    /**
     * Re-runs the full setup, reattaching the adapter, re-registering the handlers and reloading
     * cities from storage.
     */
    fun refresh() {
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
    }

    var hasLoaded: Boolean? = false

    companion object {
        /**
         * Static, so newInstance overwrites the drawer for all instances and every close call
         * reads the latest one.
         */
        @JvmField
        var drawerLayout: DrawerLayout? = null

        fun newInstance(drawer: DrawerLayout?): CityMenuFragment {
            drawerLayout = drawer
            return CityMenuFragment()
        }

        private fun onItemClick(
            fragment: CityMenuFragment,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // The position indexes the adapter's data, and the cast expects each entry to be a
            // WeatherCity.
            val cityBean = adapter.data[position] as WeatherCity
            when (view.id) {
                R.id.ll_content -> {
                    // In edit mode a tap neither selects the city nor closes the drawer.
                    if (fragment.getCityAdapter().isEditMode()) return
                    if (fragment.clickLocked) return
                    fragment.clickLocked = true
                    // The drawer starts closing at once while the selection event follows 100 ms
                    // later.
                    fragment.handler.postDelayed({
                        postCitySelect(cityBean)
                    }, 100)
                    drawerLayout?.closeDrawers()
                }
            }
        }

        private fun onItemMenuClick(
            fragment: CityMenuFragment,
            menuBridge: SwipeMenuBridge,
            adapterPosition: Int
        ) {
            // The menu is closed first, whichever way the deletion check turns out.
            menuBridge.closeMenu()
            val cityBean = fragment.getCityAdapter().data[adapterPosition] as WeatherCity

            // The location city is refused before the count check, even when other cities remain.
            if (cityBean.isLocation) {
                ToastUtils.showShort("不能删除定位城市")
                return
            }
            // The count comes from storage, not the adapter; with one stored city, size 1 is
            // refused so the list is never emptied.
            if (CityManager.loadCityList().size <= 1) {
                ToastUtils.showShort("城市不能为空")
                return
            }
            val success = CityManager.removeCity(cityBean)
            if (success) {
                fragment.loadCities()

                fragment.handler.postDelayed({
                    postCityChangeEvent()
                }, 100)
            }
        }

        private fun postCityChangeEvent() {
            EventBus.getDefault().post(CityEvent(-1, "city_select_change"))
        }

        private fun postCitySelect(cityBean: WeatherCity) {
            EventBus.getDefault().post(CityEvent(cityBean.cityId, "city_select"))
        }

        private fun createSwipeMenu(
            fragment: CityMenuFragment,
            leftMenu: SwipeMenu?,
            rightMenu: SwipeMenu,
            viewType: Int
        ) {
            // Logged each time the creator runs, before the empty-list check.
            MobclickAgent.onEvent(fragment.context, "deleteBill")
            // With no stored cities no delete item is added, so swiping reveals no menu.
            if (CityManager.loadCityList().isNullOrEmpty()) return
            run {
                val deleteItem = SwipeMenuItem(fragment.context)
                deleteItem.setBackground(R.drawable.shape_ff5f4b_10)
                deleteItem.setText("删除")
                deleteItem.setTextSize(12)
                deleteItem.setTextTypeface(Typeface.DEFAULT_BOLD)
                deleteItem.setTextColor(fragment.resources.getColor(R.color.white))
                deleteItem.setWidth(DensityUtils.dp2px(50f))
                // The 50 dp wide button fills the item's full height.
                deleteItem.setHeight(
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                rightMenu.addMenuItem(deleteItem)
            }
        }
    }
}
