package pt.wm.timetoquiz.dev

import android.app.Activity
import android.os.Looper
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The host's part of a run, shared by the start and the tests: the stand-in game server on a free
 * port of this machine (App reads its address from `timetoquiz.apiUrl`), and the hand-over from one
 * screen to the next as a device would do it.
 */
object Device {

    /**
     * Kept for the life of the JVM, so every run in it shares one server.
     */
    private var server: GameServer? = null

    /** Starts the stand-in server once per JVM and points the app at it. */
    @JvmStatic
    fun startServer(): GameServer {
        // Only the first call starts a server; later calls reuse it but still set the property.
        val running = server ?: GameServer.start(0).also { server = it }
        System.setProperty("timetoquiz.apiUrl", running.url())
        return running
    }

    /** Lets the main looper and the app's background work run until [from] starts [cls]; builds and shows it. */
    @JvmStatic
    fun <T : Activity> next(from: Activity, cls: Class<T>, seconds: Int = 20): T {
        // Real wall-clock time; the Long product keeps large values from overflowing, e.g. 20 s
        // gives 20000 ms.
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < deadline) {
            // Advances the looper's clock by 100 ms and runs what falls due; the sleep below gives
            // background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val started = shadowOf(from).nextStartedActivity
            if (started != null) {
                if (started.component?.className == cls.name)
                    return Robolectric.buildActivity(cls, started).setup().get()
                // A start of another class is consumed and dropped; no sleep, so further queued
                // starts are read at once.
                continue
            }
            Thread.sleep(50)
        }
        error("${from.javaClass.simpleName} did not start ${cls.simpleName} within $seconds s")
    }

    /** Waits until [from] starts an activity, checks that it is [cls] and builds it, keeping its controller. */
    @JvmStatic
    fun <T : Activity> open(from: Activity, cls: Class<T>): ActivityController<T> {
        // Peeking leaves the intent queued, so the next line takes that same one.
        until { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        // Fails the test when the activity started is of another class.
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Lets the main looper and the app's background work run until [done] holds, for [seconds] at most. */
    @JvmStatic
    fun until(seconds: Int = 20, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            // The condition is checked first, so one that already holds returns without running
            // the looper, even with 0 seconds.
            check(System.currentTimeMillis() < deadline) { "not reached within $seconds s" }
            settle(100)
        }
    }

    /** Runs the main looper while background work goes on, for [millis] of real time. */
    @JvmStatic
    fun settle(millis: Long = 1500) {
        // Each round idles the looper 100 ms of its clock and sleeps 50 ms of real time.
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }
}
