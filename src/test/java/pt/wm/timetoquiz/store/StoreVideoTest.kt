package pt.wm.timetoquiz.store

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.StoreActivity
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.supers.App

/** Store: each rewarded video (ad stand-in) gives the day's next amount, five a day. */
@RunWith(RobolectricTestRunner::class)
class StoreVideoTest {
    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun videosGiveTheDaysAmountsUpToTheDailyLimit() {
        val main = Shop.openMain().get()
        main.findViewById<View>(R.id.storeButton).performClick()
        val store = Shop.next(main, StoreActivity::class.java).get()
        val row = store.findViewById<View>(R.id.freeGoldButtonContainer)

        val totals = (1..5).map {
            val before = App.user.goldBars
            row.performClick()
            Shop.until { store.userInteractionOn && App.user.goldBars > before }
            App.user.goldBars
        }

        assertEquals(listOf(30L, 75L, 135L, 210L, 310L), totals)
        assertFalse(row.isEnabled)
        assertEquals(View.INVISIBLE, store.findViewById<View>(R.id.videosAvalableLabelTextView).visibility)
    }
}
