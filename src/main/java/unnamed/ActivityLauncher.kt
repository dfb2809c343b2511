/*
 * Builds an Intent for a target class, putting each pair in as an extra, and starts it from the
 * given context.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.Serializable

object ActivityLauncher {
    fun createIntent(context: Context, target: Class<*>, params: Array<out Pair<String, Any?>>): Intent =
        Intent(context, target).apply {
            // Every value must be Serializable or null; anything else throws ClassCastException.
            params.forEach { (key, value) -> putExtra(key, value as Serializable?) }
        }

    fun internalStartActivity(context: Context, target: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
        context.startActivity(createIntent(context, target, params))
}
