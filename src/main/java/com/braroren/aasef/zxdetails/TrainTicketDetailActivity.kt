/*
 * Shows the trains between two stations for a chosen day, with an option to keep only trains whose
 * number starts with "G". The launching screen passes the stations, the filter flag and the date
 * as intent extras, and initView copies them into fields before building the two lists. A
 * horizontal date strip and a calendar dialog both write selectedDate and call loadTrainData,
 * which fetches trains on the main dispatcher, filters them into trainTicketList and hands that
 * list to the train adapter. Tapping a train opens seat details for it with the same two stations.
 */
package com.braroren.aasef.zxdetails

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.ui.base.BaseActivity
import unnamed.DateSelectorAdapter
import unnamed.TrainTicketAdapter
import com.weather.app.zxdetails.model.TrainTicketBean
import com.hzjl.train.tyzkhcp.R
import unnamed.DateSelectDialog
import unnamed.HttpApi
import unnamed.PermissionHelper
import unnamed.StatusBarHelper
import unnamed.ToastUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TrainTicketDetailActivity : BaseActivity() {

    private lateinit var dateSelectorAdapter: DateSelectorAdapter
    private lateinit var trainTicketAdapter: TrainTicketAdapter

    private var startStation: String = ""  // 出发站
    private var endStation: String = ""    // 到达站
    /**
     * 1 keeps only trains whose number starts with "G"; 0 and every other value keep the whole
     * result.
     */
    private var onlyHighSpeed: Int = 0     // 是否只显示高铁
    /**
     * Held as yyyy-MM-dd, the same pattern getCurrentDate writes and showDatePickerDialog parses
     * back.
     */
    private var selectedDate: String = ""  // 选中的日期
    /**
     * Reused for every response: cleared first, then refilled, so the adapter never gets rows from
     * an earlier date.
     */
    private var trainTicketList = mutableListOf<TrainTicketBean>()

    private var dataLoadJob: Job? = null

    companion object {
        const val EXTRA_START = "extra_start"
        const val EXTRA_END = "extra_end"
        const val EXTRA_ONLY_HIGH_SPEED = "extra_only_high_speed"
        const val EXTRA_DATE = "extra_date"

        /**
         * Every value is sent as an extra under the keys above; initView reads them back with the
         * same keys.
         */
        fun start(context: Context, start: String, end: String, onlyHighSpeed: Int, date: String) {
            val intent = Intent(context, TrainTicketDetailActivity::class.java).apply {
                putExtra(EXTRA_START, start)
                putExtra(EXTRA_END, end)
                putExtra(EXTRA_ONLY_HIGH_SPEED, onlyHighSpeed)
                putExtra(EXTRA_DATE, date)
            }
            context.startActivity(intent)
        }
    }

    override val layoutId: Int
        get() = R.layout.activity_train_ticket_detail

    /**
     * The extras must be copied into fields before setupDateSelector and loadTrainData run,
     * because both read selectedDate and the station fields.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTo(findViewById<LinearLayout>(R.id.rl_ticket_detail_top))
        // Every occurrence of 市 is removed from both names; a missing extra becomes an empty
        // string, which is still sent in the query.
        startStation = intent.getStringExtra(EXTRA_START)?.replace("市","") ?: ""
        endStation = intent.getStringExtra(EXTRA_END)?.replace("市","") ?: ""
        onlyHighSpeed = intent.getIntExtra(EXTRA_ONLY_HIGH_SPEED, 0)
        // With no date extra the page opens on today's date from getCurrentDate.
        selectedDate = intent.getStringExtra(EXTRA_DATE) ?: getCurrentDate()

        findViewById<ImageView>(R.id.iv_ticket_detail_back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_route_start).text = startStation
        findViewById<TextView>(R.id.tv_route_end).text = endStation

        setupDateSelector()
        setupTrainList()
        initClick()
        // 加载车次数据
        loadTrainData()
    }

    override fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        dataLoadJob?.cancel()
    }

    private fun initClick() {
        ViewClickHelper.setOnClickListener(findViewById<ImageView>(R.id.iv_date_calendar), object : ViewClickHelper.OnClickCallback {
            override fun onClick() {
                showDatePickerDialog()
            }
        })
    }

    /**
     * The dialog callback builds yyyy-MM-dd by zero-padding each part, so year Y, month 3, day 5
     * becomes "Y-03-05".
     */
    @SuppressLint("DefaultLocale")
    private fun showDatePickerDialog() {
        val dialog = DateSelectDialog(this) { year, month, day ->
            // 更新选中的日期
            selectedDate = String.format("%04d-%02d-%02d", year, month, day)
            // 同步日期选择器的选中项
            dateSelectorAdapter.setSelectedDate(selectedDate)
            // 加载车次数据
            loadTrainData()
            // 滚动到选中项
            findViewById<RecyclerView>(R.id.rv_date_selector).post {
                val selectedPosition = dateSelectorAdapter.getSelectedPosition()
                if (selectedPosition >= 0) {
                    (findViewById<RecyclerView>(R.id.rv_date_selector).layoutManager as LinearLayoutManager)
                        .scrollToPositionWithOffset(selectedPosition, 0)
                }
            }
        }
        dialog.show()
        // 设置默认日期
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val calendar = Calendar.getInstance()
        // If parse returns null, the dialog opens on the current time instead.
        calendar.time = sdf.parse(selectedDate) ?: Date()
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based month the callback
        // gives back.
        dialog.setDefaultDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    private fun setupDateSelector() {
        // Tapping a day in the strip only stores the date and reloads; the strip marks the tapped
        // day itself.
        dateSelectorAdapter = DateSelectorAdapter { date ->
            // 日期选中回调
            selectedDate = date
            // 加载车次数据
            loadTrainData()
        }

        findViewById<RecyclerView>(R.id.rv_date_selector).apply {
            layoutManager = LinearLayoutManager(this@TrainTicketDetailActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = dateSelectorAdapter
        }
        // The adapter has to know the selected date before the posted scroll below asks it for a
        // position.
        dateSelectorAdapter.setSelectedDate(selectedDate)

        // 滚动到选中的日期
        findViewById<RecyclerView>(R.id.rv_date_selector).post {
            val selectedPosition = dateSelectorAdapter.getSelectedPosition()
            if (selectedPosition >= 0) {
                (findViewById<RecyclerView>(R.id.rv_date_selector).layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(selectedPosition, 0)
            }
        }
    }

    private fun getCurrentDate(): String {
        // Gives today in the device's default locale and time zone.
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    }

    private fun setupTrainList() {
        trainTicketAdapter = TrainTicketAdapter()
        findViewById<RecyclerView>(R.id.rv_train_list).apply {
            layoutManager = LinearLayoutManager(this@TrainTicketDetailActivity)
            adapter = trainTicketAdapter
        }

        // 设置列表项点击事件
        trainTicketAdapter.setOnItemClickListener { _, _, position ->
            val train = trainTicketAdapter.getItem(position)
            SeatDetailActivity.start(this@TrainTicketDetailActivity, train, startStation, endStation)
        }
    }

    private fun loadTrainData() {
        // With no network the call stops here, and the list keeps whatever rows it showed before.
        if (!PermissionHelper.isNetworkAvailable()) {
            ToastUtils.showShort("当前网络错误，请检查网络")
            return
        }
        // A new request cancels the one still running, so after quick date changes only the last
        // date fills the list; the job still running is cancelled in onDestroy.
        dataLoadJob?.cancel()
        // The job runs on the main thread, so the adapter and the toasts can be touched straight
        // from the coroutine.
        dataLoadJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val service = TicketApiBuilder(HttpApi.LIUPAI_URL).build()
                val response = service.queryTrains(
                    appkey = "YOUR_APP_KEY",
                    start = startStation,
                    end = endStation,
                    0,
                    date = selectedDate
                )
                // Only status 200 fills the list; any other status shows the text of
                // response.result and empties the list.
                if (response.status == 200) {
                    trainTicketList.clear()
                    when (onlyHighSpeed) {
                        0 -> {
                            trainTicketList.addAll(response.result.list)
                        }

                        1 -> {
                            // 只显示高铁(G开头)
                            val highSpeedTrains = response.result.list.filter { it.trainno.startsWith("G") }
                            trainTicketList.addAll(highSpeedTrains)
                        }

                        else -> {
                            // 显示全部
                            trainTicketList.addAll(response.result.list)
                        }
                    }

                    // If filtering leaves nothing, the list is emptied and a toast says nothing
                    // was found.
                    if (trainTicketList.size > 0){
                        trainTicketAdapter.setList(trainTicketList)
                    }else{
                        ToastUtils.showShort("暂未查到信息")
                        trainTicketAdapter.setList(listOf())
                    }
                } else {
                    ToastUtils.showShort(response.result.toString())
                    trainTicketAdapter.setList(listOf())
                }

            } catch (e: Exception) {
                // Cancellation is thrown again so that a job replaced by a newer date, or
                // cancelled in onDestroy, neither shows the error toast nor empties the list the
                // newer request fills.
                if (e is CancellationException) throw e
                e.printStackTrace()
                Log.e("TYKHCPLR", "网络请求失败: ${e.message}")
                ToastUtils.showShort("暂未查到信息")
                // 清空列表
                trainTicketAdapter.setList(listOf())
            }
        }

    }
}
