package testing

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.braroren.aasef.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.TrainApiServer
import server.WeatherApiServer
import java.io.File

/** Drives the app as a user would: the launcher screen, taps, text, and the screens they open. */
object App {
    /** Starts both API stand-ins on loopback once and points HttpApi at them. */
    fun startServers() {
        if (System.getProperty("api.weather.url") == null) {
            System.setProperty("api.weather.url", WeatherApiServer.create().start())
            System.setProperty("api.train.url", TrainApiServer.create().start())
        }
    }

    fun launch(): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until condition holds, giving background requests time to answer. */
    fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not met in time")
    }

    fun click(view: View) {
        view.performClick()
        idle()
    }

    fun click(activity: Activity, id: Int) = click(activity.findViewById<View>(id))

    /** Opens the activity the last startActivity asked for, with its intent. */
    fun <T : Activity> next(type: Class<T>): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        check(intent.component?.className == type.name) { "started ${intent.component?.className}, not ${type.name}" }
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The texts of the shown text views under view, in screen order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Draws the view (a window's decor view) into a PNG file. */
    fun screenshot(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
