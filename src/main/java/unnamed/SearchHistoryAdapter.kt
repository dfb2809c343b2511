/*
 * Lists searched routes as start-end rows; a tap hands that row's SearchHistory to the callback.
 */
package unnamed

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzjl.train.tyzkhcp.R

/** The searched routes; a tap hands the route to onHistoryClick. */
class SearchHistoryAdapter(private val onHistoryClick: (SearchHistory) -> Unit) :
    BaseQuickAdapter<SearchHistory, BaseViewHolder>(R.layout.item_search_history) {

    init {
        setOnItemClickListener { _, _, position -> onHistoryClick(getItem(position)) }
    }

    override fun convert(holder: BaseViewHolder, item: SearchHistory) {
        // A route from A to B reads A-B.
        holder.setText(R.id.tv_history, "${item.start}-${item.end}")
    }

    /**
     * Replaces every row with the given list.
     */
    fun ድድድመድድ(list: List<SearchHistory>) = setList(list)
}
