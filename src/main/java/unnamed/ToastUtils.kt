/*
 * Shows short or long toasts through the application context, so callers need no Activity.
 */
package unnamed

import android.widget.Toast
import com.iootg.dffgc.AppInitApplication

object ToastUtils {
    fun showShort(message: String) =
        Toast.makeText(AppInitApplication.contextDelegate, message, Toast.LENGTH_SHORT).show()

    fun showLong(message: String) =
        Toast.makeText(AppInitApplication.contextDelegate, message, Toast.LENGTH_LONG).show()
}
