/*
 * Shows a train-ticket search form with start and end stations, a travel date, a high-speed-only
 * checkbox and a horizontal list of past searches. State lives in mutable fields; each click
 * handler changes a field and then rewrites only the TextViews that depend on it. Station picks
 * come back through onActivityResult, and a search records the pair in HistoryRepository before
 * opening the results screen. onActivityCreated must bind listeners and create the history adapter
 * before any click can reach code that uses that adapter.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.braroren.aasef.zxdetails.SelectAddressActivity
import com.braroren.aasef.zxdetails.TrainTicketDetailActivity
import com.braroren.aasef.zxdetails.ZxDetailsActivity
import com.hzjl.train.tyzkhcp.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TrainSearchFragment : BaseFragment()  {

    /**
     * Holds 0 or 1 only, set from the checkbox, and is passed as is to
     * TrainTicketDetailActivity.start.
     */
    var highSpeedFlag = 0
    /**
     * Kept as a "yyyy-MM-dd" string; showDatePicker and updateDateText both parse it back with the
     * same pattern, so any new writer must use that format.
     */
    var date = formatToday()
    var startStation = "北京"
    var endStation = "上海"
    /**
     * One code serves both station pickers; the two cases are told apart only by the "hcpStation"
     * extra in the returned Intent.
     */
    val requestCode = 1901

    /**
     * Assigned in setupSearchHistory; the clear and search handlers use it, so they rely on that
     * setup having run first.
     */
    lateinit var searchHistoryAdapter: SearchHistoryAdapter

    override fun getLayoutId(): Int = R.layout.fragment_hcp

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // setupSearchHistory must precede refreshViews and any user click, since
        // reloadSearchHistory touches the lateinit adapter.
        bindViews()                 // 绑定事件
        setupSearchHistory()        // 初始化历史栏
        refreshViews()              // 刷新页面数据
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun refreshViews() {
        updateStationText()
        updateDateText()
    }

    //<editor-fold desc="bind view">
    private fun bindViews() {
        // Every listener forwards to onViewClick, which dispatches on the view id, so a new
        // clickable view needs both a listener here and a branch there.
        requireView().findViewById<RelativeLayout>(R.id.rl_home_one).setOnClickListener {
            onViewClick(it)
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_home_two).setOnClickListener {
            onViewClick(it)
        }
        requireView().findViewById<TextView>(R.id.tv_home_bah).paintFlags = Paint.UNDERLINE_TEXT_FLAG // 下划线
        requireView().findViewById<TextView>(R.id.tv_home_bah).setOnClickListener {
            onViewClick(it)
        }

        requireView().findViewById<ImageView>(R.id.iv_swap_stations).setOnClickListener {
            onViewClick(it)
        }
        requireView().findViewById<TextView>(R.id.tv_start_station).setOnClickListener {
            onViewClick(it)
        }

        requireView().findViewById<TextView>(R.id.tv_end_station).setOnClickListener {
            onViewClick(it)
        }

        requireView().findViewById<TextView>(R.id.tv_date).setOnClickListener {
            onViewClick(it)
        }

        requireView().findViewById<TextView>(R.id.tv_search).setOnClickListener {
            onViewClick(it)
        }

        requireView().findViewById<TextView>(R.id.tv_clear_history).setOnClickListener {
            onViewClick(it)
        }

        requireView().findViewById<CheckBox>(R.id.cb_only_high_speed)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                onViewCheckedChanged(buttonView, isChecked)
            }
    }

    private fun onViewClick(view: View) {
        when (view.id) {
            R.id.rl_home_one -> {
                ActivityLauncher.internalStartActivity(requireActivity(), ZxDetailsActivity::class.java, arrayOf("title" to "zx_one"))
            }
            R.id.rl_home_two -> {
                ActivityLauncher.internalStartActivity(requireActivity(), ZxDetailsActivity::class.java, arrayOf("title" to "zx_two"))
            }
            R.id.tv_home_bah->{
                WebLauncher.showSkipWeb(
                    requireActivity(),
                    "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                    "ICP/IP地址/域名信息备案管理系统",
                    mode = 1
                )
            }
            // Swaps through a temporary and repaints both station labels; the history list is left
            // untouched.
            R.id.iv_swap_stations -> {
                val temp = startStation
                startStation = endStation
                endStation = temp
                updateStationText()
            }

            // The extra tells the picker which station is being chosen; onActivityResult reads the
            // same key to route the answer.
            R.id.tv_start_station -> {
                startActivityForResult(ActivityLauncher.createIntent(requireActivity(), SelectAddressActivity::class.java, arrayOf("hcpStation" to "startStation")), requestCode)
            }
            R.id.tv_end_station -> {
                startActivityForResult(ActivityLauncher.createIntent(requireActivity(), SelectAddressActivity::class.java, arrayOf("hcpStation" to "endStation")), requestCode)
            }
            R.id.tv_date->showDatePicker()
            // Clears the stored history first, then empties the adapter directly instead of
            // reloading from the repository.
            R.id.tv_clear_history->{
                HistoryRepository.clearHistory()
                searchHistoryAdapter.ድድድመድድ(emptyList())
            }
            R.id.tv_search -> {
                performSearch()
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="view check">
    private fun onViewCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when(buttonView.id){
            R.id.cb_only_high_speed->{
                highSpeedFlag = if (isChecked) 1 else 0
            }
        }
    }
    @SuppressLint("DefaultLocale")
    private fun showDatePicker() {
        // The callback overwrites date with zero-padded fields, so year 2025, month 6 and day 3
        // give "2025-06-03".
        val dialog = DateSelectDialog(requireActivity()) { year, month, day ->
            // 更新日期文本框
            date = String.format("%04d-%02d-%02d", year, month, day)
            updateDateText()
        }
        dialog.show()

        // 初始化当前值
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val cal = Calendar.getInstance()
        cal.time = sdf.parse(date) ?: Date()
        // Calendar.MONTH counts from 0, so a stored month of "06" reads back as 5 and is passed to
        // the dialog as 6.
        dialog.setDefaultDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
    }

    //</editor-fold>

    //<editor-fold desc="update text">
    private fun updateStationText() {
        requireView().findViewById<TextView>(R.id.tv_start_station).text = startStation
        requireView().findViewById<TextView>(R.id.tv_end_station).text = endStation
    }

    private fun updateDateText() {
        // 将日期格式化为 “6月11日 今天” 或 “6月12日”
        val fmtInput = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val inputCal = Calendar.getInstance()
        // When parse returns null, the label falls back to the current time.
        inputCal.time = fmtInput.parse(date) ?: Date()

        val todayCal = Calendar.getInstance()
        val sdf = SimpleDateFormat("M月d日", Locale.getDefault())
        // Comparing year and day-of-year marks only the exact current day with " 今天"; the same day
        // of another year gets no suffix.
        val label = if (inputCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)
            && inputCal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR)){
            sdf.format(inputCal.time) + " 今天"
        }else {
            sdf.format(inputCal.time)
        }
        requireView().findViewById<TextView>(R.id.tv_date).text = label
    }

    //</editor-fold>

    //<editor-fold desc="select address">
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with another request code, or a result that is not RESULT_OK, leave both
        // stations unchanged.
        if (requestCode == this.requestCode && resultCode == android.app.Activity.RESULT_OK) {
            val hcpStation = data?.getStringExtra("hcpStation")
            val cityStation = data?.getStringExtra("cityStation")
            // Any value other than "startStation", including a missing extra, goes to the end
            // station; a null "cityStation" changes nothing, but the labels are still repainted.
            if (hcpStation=="startStation"){
                cityStation?.let{
                    startStation = it
                }
            }else{
                cityStation?.let{
                    endStation = it
                }
            }
            updateStationText()
        }
    }


    //</editor-fold>

    //<editor-fold desc="search page">
    private fun performSearch() {
        // History is saved and the list refreshed before the results screen opens, so the new pair
        // is visible when the user returns.
        HistoryRepository.addHistory(startStation, endStation)
        reloadSearchHistory()
        TrainTicketDetailActivity.start(requireContext(),startStation,endStation,highSpeedFlag,date)
    }
    /**
     * Called from a field initializer, so this uses the device's default locale and today's date
     * at construction time.
     */
    private fun formatToday(): String {
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return fmt.format(Date())
    }
    //</editor-fold>

    //<editor-fold desc="search history">
    private fun setupSearchHistory() {
        // 初始化列表
        searchHistoryAdapter = SearchHistoryAdapter { history ->
            startStation = history.start
            // Choosing a history entry only fills both stations; it starts no search and leaves
            // the date and the high-speed flag as they are.
            endStation = history.end
            updateStationText()
        }
        requireView().findViewById<RecyclerView>(R.id.rv_search_history).apply {
            // Horizontal layout, not reversed, so entries appear left to right in the order the
            // repository returns them.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = searchHistoryAdapter
        }

        // 填充列表数据
        reloadSearchHistory()
    }

    /** 从仓库重新加载列表 */
    private fun reloadSearchHistory() {
        // Reads the whole list from HistoryRepository and hands it to ድድድመድድ; the clear handler
        // passes an empty list to the same method.
        val list = HistoryRepository.getHistory()
        searchHistoryAdapter.ድድድመድድ(list)
    }

    //</editor-fold>
}
