/*
 * Builds a list of 16 consecutive days starting today and shows each one as a row with a weekday
 * label and a month.day label. The list is filled once at construction. convert binds each row and
 * highlights it when its yyyy-MM-dd string equals selectedDate. A click stores that string,
 * redraws every row, then passes it to the callback. Selection is kept only as that string, so
 * setSelectedDate and getSelectedPosition both match against dateString.
 */
package unnamed

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzjl.train.tyzkhcp.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateSelectorAdapter(
    private val onDateSelected: (String) -> Unit
) : BaseQuickAdapter<DateSelectorAdapter.DateInfo, BaseViewHolder>(
    R.layout.item_date_selector
) {
    /**
     * Stays empty until a click or setSelectedDate; while it is empty no row matches, so none is
     * highlighted and getSelectedPosition returns -1.
     */
    private var selectedDate: String = ""
    private val selectedColor = Color.parseColor("#FF6F37")
    private val unselectedColor = Color.WHITE

    init {
        setNewData(generateDates())
    }

    private fun generateDates(): MutableList<DateInfo> {
        val dates = mutableListOf<DateInfo>()
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val sdfDisplay = SimpleDateFormat("MM.dd", Locale.getDefault())
        
        // The range 0..15 is inclusive, giving 16 entries, and i == 0 is today.
        for (i in 0..15) {
            // A fresh Calendar each pass adds i to the current date rather than accumulating, and
            // add rolls months over, e.g. Jan 30 plus 3 gives Feb 2.
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, i)
            
            val dateString = sdf.format(calendar.time)
            val displayDate = sdfDisplay.format(calendar.time)
            val dayOfWeek = getChineseDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK))
            val isToday = i == 0
            
            dates.add(DateInfo(dateString, displayDate, dayOfWeek, isToday))
        }
        
        return dates
    }

    override fun convert(holder: BaseViewHolder, item: DateInfo) {
        val isSelected = item.dateString == selectedDate
        
        holder.itemView.isSelected = isSelected
        val textColor = if (isSelected) selectedColor else unselectedColor
        
        // Today's row shows "今天" in place of its weekday name.
        val dayText = if (item.isToday) "今天" else item.dayOfWeek
        val spannableDay = SpannableString(dayText)
        spannableDay.setSpan(ForegroundColorSpan(textColor), 0, dayText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        
        val spannableDate = SpannableString(item.date)
        spannableDate.setSpan(ForegroundColorSpan(textColor), 0, item.date.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        
        holder.setText(R.id.tv_day, spannableDay)
        holder.setText(R.id.tv_date, spannableDate)

        // The listener is set again on every bind because holders are reused, so it always
        // captures the item currently shown.
        holder.itemView.setOnClickListener {
            selectedDate = item.dateString
            // Rebinding all rows clears the old highlight; the callback runs only after
            // selectedDate is updated.
            notifyDataSetChanged()
            onDateSelected.invoke(item.dateString)
        }
    }

    fun getSelectedPosition(): Int {
        return data.indexOfFirst { it.dateString == selectedDate }
    }

    /**
     * The date is not checked, so a value outside the 16 generated days highlights no row.
     */
    fun setSelectedDate(date: String) {
        selectedDate = date
        notifyDataSetChanged()
    }

    /**
     * Any value other than the seven Calendar day constants maps to an empty string.
     */
    private fun getChineseDayOfWeek(dayOfWeek: Int): String {
        return when (dayOfWeek) {
            Calendar.MONDAY -> "周一"
            Calendar.TUESDAY -> "周二"
            Calendar.WEDNESDAY -> "周三"
            Calendar.THURSDAY -> "周四"
            Calendar.FRIDAY -> "周五"
            Calendar.SATURDAY -> "周六"
            Calendar.SUNDAY -> "周日"
            else -> ""
        }
    }

    /**
     * dateString (yyyy-MM-dd) is the selection key, while date (MM.dd) is only displayed.
     */
    data class DateInfo(
        val dateString: String,
        val date: String,
        val dayOfWeek: String,
        val isToday: Boolean
    )
}
