/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves
 * under that package: the pull to refresh of androidx's SwipeRefreshLayout, with the listener
 * and finishRefresh of the library's API. There is no load-more gesture.
 */
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs), RefreshLayout {

    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener) {
        setOnRefreshListener { listener.onRefresh(this) }
    }

    override fun finishRefresh() {
        isRefreshing = false
    }
}
