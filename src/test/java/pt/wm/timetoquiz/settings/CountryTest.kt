package pt.wm.timetoquiz.settings

import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.supers.App

/** The country picker stores the chosen country, and Settings shows it, also when opened again. */
@RunWith(RobolectricTestRunner::class)
class CountryTest {

    @Test
    fun pickedCountryIsStoredAndShown() {
        Device.startServer()
        val main = Screens.main()
        val settings = Screens.settings(main)
        settings.findViewById<android.view.View>(R.id.changeCountryButton).performClick()
        Device.settle(300)
        val list = settings.supportFragmentManager.findFragmentByTag("COUNTRY_PICKER")!!.view as ListView
        val portugal = (0 until list.adapter.count).first { list.adapter.getItem(it) == "Portugal" }
        list.performItemClick(list, portugal, portugal.toLong())
        Device.settle(300)

        assertEquals("PT", PreferencesManager.userCountry)
        assertEquals("PT", App.user.country)
        settings.finish()
        assertEquals("Portugal", Screens.settings(main).findViewById<TextView>(R.id.userCountryNameTextView).text.toString())
    }
}
