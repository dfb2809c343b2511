/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): the served jar fails JVM
 * bytecode verification, and analytics is an outside service. Events are recorded nowhere.
 */
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    /**
     * Empty here; Umeng's records the event.
     */
    fun onEvent(context: Context?, eventId: String) {}
}
