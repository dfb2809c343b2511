package unnamed

import android.app.Activity
import android.widget.DatePicker
import android.widget.TextView
import com.hzjl.train.tyzkhcp.R

/** A date picker; confirm hands year, month (1 to 12) and day to onDateSelected. */
class DateSelectDialog(
    activity: Activity,
    private val onDateSelected: (year: Int, month: Int, day: Int) -> Unit
) : AnimatedDialog(activity) {
    override val layoutRes: Int = R.layout.dialog_date_select

    override fun initViews() {
        val picker = findViewById<DatePicker>(R.id.date_picker)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // DatePicker months run from 0 to 11, so one is added: March arrives as 3.
            onDateSelected(picker.year, picker.month + 1, picker.dayOfMonth)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    /** month runs from 1 to 12; call it after show(). */
    fun setDefaultDate(year: Int, month: Int, day: Int) {
        // Converts back to the picker's 0-based month, so 3 selects March.
        findViewById<DatePicker>(R.id.date_picker).updateDate(year, month - 1, day)
    }
}
