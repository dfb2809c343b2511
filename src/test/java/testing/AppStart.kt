package testing

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (the README's start command, not part of the test run): launches the manifest's
 * launcher activity with the API stand-ins up, writes a PNG of the screen (-Dapp.png, default
 * target/app-start.png) and prints the texts on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        // Servers first, so the launcher's first requests reach them.
        App.startServers()
        val activity = App.launch()
        val screen = activity.window.decorView
        // A relative path resolves against the test JVM's working directory.
        val png = File(System.getProperty("app.png", "target/app-start.png"))
        // xhdpi is two pixels per dp, so the w360dp-h720dp screen is 720 by 1440 pixels.
        App.screenshot(screen, png)
        println("Screen of ${activity.javaClass.name} written to ${png.absolutePath}")
        App.texts(screen).forEach { println("  $it") }
    }
}
