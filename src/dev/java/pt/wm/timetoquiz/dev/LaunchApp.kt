/*
 * Runs the app on a Robolectric-hosted device from a plain main method. LaunchApp.main first
 * starts the game server through Device, which sets the app's API address property, and then runs
 * AppLauncher with JUnitCore so that Robolectric hosts it. AppLauncher.launch builds the launcher
 * activity and waits for it to start MainActivity. It then prints every visible text and draws the
 * window into a PNG. The server has to be up before the runner starts, so the app can read its
 * address.
 */
package pt.wm.timetoquiz.dev

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pt.wm.timetoquiz.MainActivity
import java.io.File
import java.io.FileOutputStream
import kotlin.system.exitProcess

/**
 * Not a test: a Robolectric-hosted "device" that starts the app from its launcher, lets the splash
 * hand over to the main screen, prints the texts on screen and writes a PNG of it.
 * Started by [LaunchApp.main]; its name keeps `mvn test` from running it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher activity is taken from the manifest rather than named, so whichever
        // activity the manifest marks as launcher is the one built.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity for ${app.packageName}")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val splash = Robolectric.buildActivity(cls, intent).setup().get()
        println("application: ${app.javaClass.name}, launcher: ${cls.name}")
        // Device.next polls the main looper for up to 20 s, skipping activities of other classes,
        // and fails if MainActivity never starts.
        val activity = Device.next(splash, MainActivity::class.java)
        // Runs the looper for 1.5 s more so content loaded in the background is on screen before
        // it is read.
        Device.settle()
        println("screen: ${activity.javaClass.name}")

        val root = activity.window.decorView.rootView
        val texts = mutableListOf<String>()
        // Depth-first; a view that is not VISIBLE skips its whole subtree, and only TextViews with
        // non-empty text are collected.
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        texts.forEach { println("TEXT: $it") }

        // The launch.out system property can override the path; the relative default resolves
        // against the working directory.
        val out = File(System.getProperty("launch.out", "target/screenshots/launch.png")).absoluteFile
        out.parentFile.mkdirs()
        // The size comes from the layout done during setup; with xhdpi doubling dp, a root filling
        // the configured 360x640 dp screen gives 720x1280.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT: $out (${bmp.width}x${bmp.height})")
    }
}

object LaunchApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = Device.startServer()
        println("game server (stand-in): ${server.url()}")
        // Failures are collected in the result instead of thrown, so the summary and exit code
        // below still run.
        val result = JUnitCore.runClasses(AppLauncher::class.java)
        result.failures.forEach { println("FAILED: ${it.description}\n${it.trace}") }
        println(if (result.wasSuccessful()) "LAUNCH OK" else "LAUNCH FAILED")
        // The server is stopped here because exitProcess never returns.
        server.stop()
        // Ends the JVM even while server or app threads still run; the status is 1 on any failure.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
