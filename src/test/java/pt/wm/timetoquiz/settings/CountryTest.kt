/*
 * Picks a country through the real Settings screen. It checks that the country code is stored in
 * the preferences and on `App.user`, and that the picker dialog stays closed after Settings goes
 * through stop, restart and resume. It then checks that a newly opened Settings shows the
 * country's name. The second test clears the stored country and checks that Settings still opens
 * with an empty label. `Device.settle` between steps lets posted work run before anything is read.
 */
package pt.wm.timetoquiz.settings

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.SettingsActivity
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.supers.App

/** The country picker stores the chosen country and closes for good; Settings shows it, also when opened again. */
@RunWith(RobolectricTestRunner::class)
class CountryTest {

    @Test
    fun pickedCountryIsStoredAndShown() {
        Device.startServer()
        val main = Screens.main()
        main.findViewById<View>(R.id.settingsButton).performClick()
        // Settings is built from the very intent the main screen started, so it gets the same
        // extras a real launch would.
        val screen = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val settings = screen.get()
        settings.findViewById<View>(R.id.changeCountryButton).performClick()
        Device.settle(300)
        // The cast fails the test if the fragment under that tag is not a DialogFragment.
        val picker = settings.supportFragmentManager.findFragmentByTag("COUNTRY_PICKER") as DialogFragment
        val list = picker.view as ListView
        // The row is found by its display name rather than an index, so the list's order does not
        // matter; `first` throws if the name is missing.
        val portugal = (0 until list.adapter.count).first { list.adapter.getItem(it) == "Portugal" }
        list.performItemClick(list, portugal, portugal.toLong())
        Device.settle(300)

        // The list showed a name, but the stored value is the two-letter code; the last check
        // shows Settings turning it back into the name.
        assertEquals("PT", PreferencesManager.userCountry)
        assertEquals("PT", App.user.country)
        // Settings shown again, as back from the rules: the picker stays closed
        screen.pause().stop().restart().resume()
        Device.settle(300)
        assertFalse(picker.dialog?.isShowing == true)
        // The first Settings is finished before a fresh one is opened from the main screen.
        settings.finish()
        assertEquals("Portugal", Screens.settings(main).findViewById<TextView>(R.id.userCountryNameTextView).text.toString())
    }

    @Test
    fun settingsOpenWithoutAStoredCountry() {
        Device.startServer()
        val main = Screens.main()
        // The country is cleared after the main screen is up and before Settings opens.
        PreferencesManager.setUserCountry("")
        assertEquals("", Screens.settings(main).findViewById<TextView>(R.id.userCountryNameTextView).text.toString())
    }
}
