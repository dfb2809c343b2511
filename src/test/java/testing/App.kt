package testing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.braroren.aasef.MainActivity
import com.braroren.aasef.cccer.ffrdg.AddressSelectActivity
import com.hzjl.train.tyzkhcp.R
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.TrainApiServer
import server.WeatherApiServer
import com.weather.app.core.bean.LoadState
import unnamed.CityObservable
import unnamed.KvStore
import java.io.File
import java.time.Duration

/** Drives the app as a user would: the launcher screen, taps, text, and the screens they open. */
object App {
    /**
     * lazy: each server starts on first use and then stays up for every later test in the JVM.
     */
    private val weatherUrl by lazy { WeatherApiServer.create().start() }
    private val trainUrl by lazy { TrainApiServer.create().start() }

    /** Starts both API stand-ins on loopback (once) and points HttpApi at them. */
    fun startServers() {
        System.setProperty("api.weather.url", weatherUrl)
        System.setProperty("api.train.url", trainUrl)
    }

    /**
     * Every activity built through open(), kept so reset() can destroy it.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    fun launch(): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return open(MainActivity::class.java, intent)
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { controllers.add(it) }.setup().get().also { idle() }

    /**
     * Ends what a test started: its activities are destroyed, and the process-wide EventBus and
     * location observable forget them, as a new process would.
     */
    fun reset() {
        // Newest first. runCatching lets teardown go on when one activity fails to pause, stop or
        // destroy.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        controllers.clear()
        CityObservable.instance.deleteObservers()
        // A fresh LoadState, so one test's location never reaches the next.
        CityObservable.instance.address = LoadState()
        KvStore.clear()
        KvStore.lockStoreLazy.value.clearAll()
        // EventBus.getDefault() builds a new bus once this static is null, so subscribers of
        // destroyed activities are dropped.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets time pass on the main looper's clock, running what falls due. */
    fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Lets the screen's animations run for a while. Robolectric draws no frames by itself, and
     * animations such as the drawer's slide move on from one drawn frame to the next.
     */
    fun settle(activity: Activity, millis: Long = 600) {
        // A 1x1 bitmap suffices: the draw calls move animations on; the pixels are thrown away.
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // One step per 16 ms frame. The default 600 ms gives 37 frames.
        repeat((millis / 16).toInt()) {
            advance(16)
            activity.window.decorView.draw(canvas)
        }
    }

    /** Runs the main looper until condition holds, giving background requests time to answer. */
    fun waitUntil(condition: () -> Boolean) {
        // At most 200 rounds: about 5 s of looper time and 5 s of real time. The sleep gives
        // background requests real time to answer.
        repeat(200) {
            advance(25)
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
        // Guards against a tap that opened some other screen.
        check(intent.component?.className == type.name) { "started ${intent.component?.className}, not ${type.name}" }
        return open(type, intent)
    }

    /**
     * The weather tab's address button opens the city drawer, whose add button closes it and opens
     * the city picker.
     */
    fun openCityPicker(main: MainActivity): AddressSelectActivity {
        click(main, R.id.ivHomeAddAddress)
        // Each settle lets the drawer's slide finish before the next tap.
        settle(main)
        click(main, R.id.btn_add)
        settle(main)
        return next(AddressSelectActivity::class.java)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The texts of the shown text views under view, in screen order. */
    fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree. Empty texts are left out too.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Draws the view (a window's decor view) into a PNG file. */
    fun screenshot(view: View, file: File) {
        // The view must already be laid out, since its current width and height size the bitmap.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Creates missing folders, such as the default target/.
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
