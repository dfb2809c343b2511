package unnamed

import android.content.Context
import android.content.pm.PackageManager

object ChannelHelper {
    /** The store channel codes the API knows; any other channel has none. */
    private val channelCodes = mapOf("official" to 0, "huawei" to 1, "xiaomi" to 2, "oppo" to 3, "vivo" to 4)

    /** The channel the build was published to, from the manifest's CHANNEL meta-data. */
    fun getChannel(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("CHANNEL") ?: ""

    /**
     * Null for any channel not in channelCodes.
     */
    fun getChannelCode(channel: String): Any? = channelCodes[channel]
}
