package pt.wm.timetoquiz.settings

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import pt.wm.timetoquiz.MainActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.SettingsActivity
import pt.wm.timetoquiz.SplashActivity
import pt.wm.timetoquiz.dev.Device

/** The way in as a user takes it: the launcher's splash, the main screen, its settings button. */
internal object Screens {

    fun main(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        // The intent the launcher sends, so the app starts as it would on a device.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        return Device.next(Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get(), MainActivity::class.java)
    }

    /**
     * Builds a fresh main screen when none is given.
     */
    fun settings(main: MainActivity = main()): SettingsActivity {
        main.findViewById<View>(R.id.settingsButton).performClick()
        return Device.next(main, SettingsActivity::class.java)
    }

    /** A finger's tap (down, up), and the click it posts. */
    fun tap(view: View) {
        // Both events share one down time; the up 50 ms later is a tap, not a long press.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // The click is posted, so the settle is what runs it.
        Device.settle(300)
    }

    /** Taps the flag of the language Settings names [name]. */
    fun chooseLanguage(settings: SettingsActivity, name: String) {
        // The flags sit in the first child of the recycler.
        val flags = settings.findViewById<RecyclerView>(R.id.languagesContainer).getChildAt(0) as ViewGroup
        (0 until flags.childCount).map { flags.getChildAt(it) }
            .first { it.findViewById<View>(R.id.languageImageButton).contentDescription == name }.performClick()
        Device.settle()
    }
}
