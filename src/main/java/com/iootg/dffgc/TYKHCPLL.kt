/*
 * Reads the channel through ChannelHelper; it needs AppInitApplication's context to be set first.
 */
package com.iootg.dffgc

import unnamed.ChannelHelper

object TYKHCPLL {
    fun getChannel(): String = ChannelHelper.getChannel(AppInitApplication.contextDelegate)
}
