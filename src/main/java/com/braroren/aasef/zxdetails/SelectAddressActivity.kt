/*
 * Lets the user pick a city for either a start or an end station and returns it to the calling
 * activity as a result. The alphabetical list from CityRepository gets a header holding a pager of
 * hot stations, and a side letter bar scrolls that list. The text box fills a second list from
 * CityRepository.searchCities. Both lists share one click debounce and the mode read from the
 * intent. A click sets RESULT_OK with "hcpStation" and "cityStation" extras and finishes, and
 * finish hides the keyboard first.
 */
package com.braroren.aasef.zxdetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.app.ui.base.BaseActivity
import com.braroren.aasef.cccer.indicator.SideLetterBar
import com.weather.app.zxdetails.model.WeatherCity
import com.hzjl.train.tyzkhcp.R
import unnamed.CityRepository
import unnamed.HotStationFragment
import unnamed.PermissionHelper.hideKeyboard
import unnamed.StatusBarHelper
import unnamed.ToastUtils

class SelectAddressActivity : BaseActivity() {
    /**
     * Set only while an item click is being handled; both item listeners check it first and clear
     * it again before returning.
     */
    private var isClick = false

    //2秒之内不可重复点击
    private var clickTime: Long = 0

    private var mAdapter: CityListAdapter? = null
    private var searchAddressAdapter: SearchAddressAdapter? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private lateinit var viewpagerAdapter: CityPagerAdapter

    override val layoutId: Int
        get() = R.layout.activity_select_address

    override fun finish() {
        // currentFocus is null when nothing has focus, so a fresh View is used to give
        // hideKeyboard a receiver.
        val view: View = currentFocus ?: View(this)
        view.hideKeyboard()
        super.finish()
    }

    override fun initData() {}

    private val mHandler = Handler(Looper.getMainLooper())
    private var headerView: View? = null
    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message on this main-looper handler.
        mHandler.removeCallbacksAndMessages(null)
    }
    private var hcpStation: String = "startStation"
    override fun initView(savedInstanceState: Bundle?) {
        val toolbar = findViewById<LinearLayout>(R.id.toolbar)
        StatusBarHelper.applyTo(toolbar)
        // getStringExtra returns null when the extra is absent, and null.toString() gives "null",
        // so a caller that omits the extra gets "endStation" back in the result.
        hcpStation = intent.getStringExtra("hcpStation").toString()
        val cities = CityRepository.getAllCitiesSorted()
        // With an empty sorted list there is no city adapter, no header, no letter bar listener
        // and no city click handler.
        if (cities.isNotEmpty()) {
            mAdapter = CityListAdapter(cities)
            mAdapter?.setList(cities)
            mAdapter?.initAdapter()
            headerView = LayoutInflater.from(this).inflate(R.layout.item_choose_city_header, null)
            mAdapter?.addHeaderView(headerView!!)
            mLayoutManager = LinearLayoutManager(this)
            mLayoutManager?.orientation = LinearLayoutManager.VERTICAL
            findViewById<RecyclerView>(R.id.rv_choose_area).layoutManager = mLayoutManager
            findViewById<RecyclerView>(R.id.rv_choose_area).adapter = mAdapter
            findViewById<SideLetterBar>(R.id.sb_choose_area)
                .setOverlay(findViewById(R.id.tv_selected_letter))
            findViewById<SideLetterBar>(R.id.sb_choose_area)
                .setOnLetterChangedListener(object : SideLetterBar.OnLetterChangedListener {
                    override fun onLetterChanged(letter: String?) {
                        //获取相对应item的位置
                        val position: Int = mAdapter?.getPositionForLetter(letter) ?: return
                        // A null adapter or a negative position leaves the scroll unchanged.
                        if (position >= 0) {
                            //把item滚动到屏幕最顶部
                            if (position == 0) {
                                mLayoutManager?.scrollToPositionWithOffset(position, 0)
                            } else {
                                // Non-zero positions are shifted by one row, so position 5 scrolls
                                // row 6 to the top with zero offset, while position 0 scrolls row
                                // 0.
                                mLayoutManager?.scrollToPositionWithOffset(position + 1, 0)
                            }
                        }
                    }
                })

            mAdapter?.setOnItemClickListener { adapter, view, position ->
                if (isClick) return@setOnItemClickListener
                isClick = true
                // 如果两次操作小于2秒则不执行方法
                if (System.currentTimeMillis() - clickTime < 2 * 1000) {
                    isClick = false
                    return@setOnItemClickListener
                }
                clickTime = System.currentTimeMillis()
                isClick = false
                // The clicked row's data entry is cast to WeatherCity, and only its city field is
                // sent back.
                val weatherCity = adapter.data[position] as WeatherCity
                val intent = Intent()
                // Only the exact value "startStation" is echoed back; any other mode value,
                // including "null", is reported as "endStation".
                if (hcpStation=="startStation"){
                    intent.putExtra("hcpStation","startStation")
                }else{
                    intent.putExtra("hcpStation","endStation")
                }
                intent.putExtra("cityStation", weatherCity.city)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        val lists: MutableList<Fragment> =
            ArrayList()
        // The header pager holds a single hot-station page.
        lists.add(HotStationFragment())
        viewpagerAdapter =
            CityPagerAdapter(this, supportFragmentManager, lists)
        // headerView is only inflated when the city list has cities. With an empty list the pager is never
        // found and the fragment adapter is never attached.
        val viewPager: ViewPager2? = headerView?.findViewById(R.id.vpSelectAddress)
        viewPager?.adapter = viewpagerAdapter

        val tvCancel = findViewById<TextView>(R.id.tvCancel)
        ViewClickHelper.setOnClickListener(tvCancel, object :
            ViewClickHelper.OnClickCallback {
            override fun onClick() {
                onBackPressed()
            }
        })
        searchAddressAdapter = SearchAddressAdapter(R.layout.item_search_address)
        findViewById<RecyclerView>(R.id.rvSearchAddress).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvSearchAddress).adapter = searchAddressAdapter
        searchAddressAdapter?.setEmptyView(R.layout.layout_search_empty_view)
        // Same debounce and result as the city list, and it uses the same isClick and clickTime,
        // so an accepted click in either list blocks the other list for 2 seconds.
        searchAddressAdapter?.setOnItemClickListener { adapter, view, position ->
            if (isClick) return@setOnItemClickListener
            isClick = true
            // 如果两次操作小于2秒则不执行方法
            if (System.currentTimeMillis() - clickTime < 2 * 1000) {
                isClick = false
                return@setOnItemClickListener
            }
            clickTime = System.currentTimeMillis()
            isClick = false
            val weatherCity = adapter.data[position] as WeatherCity
            val intent = Intent()
            if (hcpStation=="startStation"){
                intent.putExtra("hcpStation","startStation")
            }else{
                intent.putExtra("hcpStation","endStation")
            }
            intent.putExtra("cityStation", weatherCity.city)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        val view = findViewById<EditText>(R.id.etAddress)
        view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Clearing the box only hides the search list; the adapter keeps its last results.
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById<RecyclerView>(R.id.rvSearchAddress).visibility = (View.GONE)
                } else {
                    // Only whole-text matches of these generic words are rejected, so an entry
                    // such as "北京市" still searches. On rejection the list's visibility and
                    // contents stay as they were.
                    if (s.toString() == "中国" ||
                        s.toString() == "省" ||
                        s.toString() == "市" ||
                        s.toString() == "区" ||
                        s.toString() == "县"
                    ) {
                        ToastUtils.showLong("请输入具体城市名称")
                    } else {
                        // The keyword is assigned before setList supplies the new rows.
                        searchAddressAdapter?.keyword = s.toString()
                        findViewById<RecyclerView>(R.id.rvSearchAddress).visibility = (View.VISIBLE)
                        // The search runs synchronously on every text change.
                        val searchCities = CityRepository.searchCities(s.toString())
                        searchAddressAdapter?.setList(searchCities)

                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

    }
}
