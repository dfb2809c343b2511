/*
 * Shows a title and one line per matching forecast day, with a single button that dismisses the
 * dialog. The private constructor leaves show as the only way in. show filters the days by type,
 * builds the title from the city and the type, and opens the dialog.
 */
package com.weather.app.main.dialog

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.hzjl.train.tyzkhcp.R
import com.weather.app.main.bean.ForecastDay
import unnamed.AnimatedDialog
import unnamed.CityWeatherFragment

/** Lists a city's forecast days of one kind: type 0 the cooling days, type 1 the rain days. */
class ForecastDialog private constructor(
    activity: FragmentActivity,
    private val title: String,
    private val days: List<ForecastDay>
) : AnimatedDialog(activity) {

    override val layoutRes: Int = R.layout.dialog_setting

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = title
        // Each line gives the date, the day condition and the night-to-day range, with - for a
        // missing temperature. If no day matches, a fixed placeholder text is shown.
        findViewById<TextView>(R.id.tv_content).text = days.joinToString("\n") {
            "${it.predictDate} ${it.conditionDay ?: ""} ${it.tempNight ?: "-"}°~${it.tempDay ?: "-"}°"
        }.ifEmpty { "暂无" }
        findViewById<TextView>(R.id.tv_sure).apply {
            text = "知道了"
            setOnClickListener { dismiss() }
        }
        findViewById<View>(R.id.tv_cancel).visibility = View.GONE
    }

    companion object {
        /** A cooling day's high is at least TEMP_DROP_THRESHOLD below the day before's, as the page counts it. */
        fun show(activity: FragmentActivity, city: String, type: Int, days: List<ForecastDay>) {
            val matching = days.filterIndexed { index, day ->
                if (type == 0) {
                    // The first day has no previous high and is never kept, and a missing own high
                    // counts as 0. With highs 20 then 15 the drop is 5, which is kept when the
                    // threshold is 5 or less.
                    val previousHigh = days.getOrNull(index - 1)?.tempDay?.toInt()
                    previousHigh != null && previousHigh - (day.tempDay?.toInt() ?: 0) >= CityWeatherFragment.TEMP_DROP_THRESHOLD
                } else {
                    day.conditionDay?.contains("雨") == true
                }
            }
            ForecastDialog(activity, city + if (type == 0) "降温天气" else "降雨天气", matching).show()
        }
    }
}
