package unnamed

import android.content.Intent
import android.os.Process
import com.iootg.dffgc.AppInitApplication

object AppRestarter {
    /** Starts the launcher screen in a fresh task and ends this process. */
    fun restart() {
        val context = AppInitApplication.contextDelegate
        // Does nothing when the package has no launch activity.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
        // The process ends immediately after the launch request is sent.
        Process.killProcess(Process.myPid())
    }
}
