/*
 * Checks back-button handling. On Settings, back finishes with no dialog. On the main screen, back
 * shows a confirmation popup, where button 2 keeps the app open and button 1 finishes the main
 * screen. `ShadowDialog.getLatestDialog` returns the most recent dialog, so the null check shows
 * Settings made none.
 */
package pt.wm.timetoquiz.settings

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device

/** Back on a deeper screen just goes back; on the main screen it asks first: "no" stays, "yes" leaves. */
@RunWith(RobolectricTestRunner::class)
class LeaveTest {

    @Test
    fun backOnMainAsksBeforeLeaving() {
        Device.startServer()
        val main = Screens.main()
        val settings = Screens.settings(main)
        shadowOf(settings).setIsTaskRoot(false) // as on a device, above the main screen
        settings.onBackPressed()
        assertTrue(settings.isFinishing)
        // No dialog has been shown at all so far in this test.
        assertNull(ShadowDialog.getLatestDialog())

        main.onBackPressed()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("Are you sure you want to leave?", ask.findViewById<TextView>(R.id.popupMessageTextView).text.toString())
        // The second button is the "no" answer: the main screen must stay open.
        ask.findViewById<View>(R.id.popupButton2).performClick()
        Device.settle(500)
        assertFalse(main.isFinishing)

        main.onBackPressed()
        // A second back press opens a new popup, which `getLatestDialog` now returns; its first
        // button leaves.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.popupButton1).performClick()
        Device.settle(500)
        assertTrue(main.isFinishing)
    }
}
