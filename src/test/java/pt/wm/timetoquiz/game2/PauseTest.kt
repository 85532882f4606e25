/*
 * Plays quiz 101 and presses back, which opens the pause dialog, stops taps and freezes the clock.
 * Its sound and vibration toggles are pressed with real touch events, closing it restarts the
 * clock, and a second back opens the leave dialog. Leaving on question one must finish the game
 * screen with no result screen, one false answer, and no stats or saved game.
 */
package pt.wm.timetoquiz.game2

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.views.dialogs.PauseDialog

/** Back pauses the game: the toggles set sound and vibration, resume runs the clock on, quit ends the game. */
@RunWith(RobolectricTestRunner::class)
class PauseTest {

    @Before
    fun server() {
        Device.startServer()
    }

    @Test
    fun pauseTogglesResumesAndQuits() {
        val game = Play.start()
        Play.ready(game)
        // Waits until the clock is running, so a frozen clock can be detected.
        Play.until { Play.seconds(game) <= 28 }
        game.findViewById<View>(R.id.backButton).performClick()
        val pause = Play.dialog(PauseDialog::class.java)
        assertFalse(game.isGameUserInteractionOn)
        val seconds = Play.seconds(game)
        Device.settle(2500)
        // The time shown must not move while paused.
        assertEquals(seconds, Play.seconds(game))

        // Captured first so the checks hold whatever the stored preferences were.
        val before = listOf(PreferencesManager.canPlaySound(), PreferencesManager.canPlayMusic(), PreferencesManager.canVibrate())
        // Play.tap sends a down and then an up event, so the buttons' touch handling runs and not
        // just the click listener.
        Play.tap(pause.findViewById(R.id.soundsButton))
        Play.tap(pause.findViewById(R.id.vibrationButton))
        // Music is not touched by either toggle.
        assertEquals(listOf(!before[0], before[1], !before[2]),
            listOf(PreferencesManager.canPlaySound(), PreferencesManager.canPlayMusic(), PreferencesManager.canVibrate()))

        pause.findViewById<View>(R.id.closeButton).performClick()
        Play.until { game.isGameUserInteractionOn }
        // The clock picks up close to where it stopped, losing at most a second.
        assertTrue(Play.seconds(game) >= seconds - 1)
        // Confirms the clock is counting down again.
        Play.until { Play.seconds(game) < seconds - 1 }

        game.findViewById<View>(R.id.backButton).performClick()
        // The latest dialog must be a new one and not the pause dialog closed earlier.
        Play.until { Play.dialog() !== pause && Play.dialog().isShowing }
        Play.dialog().findViewById<View>(R.id.leaveGameButton).performClick()
        Play.until { game.isFinishing }
        // quit on the first question: no result screen and nothing counted
        assertNull(shadowOf(game).nextStartedActivity)
        // The question left unanswered is recorded as wrong.
        assertEquals(listOf(false), GameManager.answers)
        // No stats row counts as 0 games.
        assertEquals(0L, App.UserDB().userStatsDao().getStat(App.user.id)?.games ?: 0L)
        assertTrue(App.UserDB().gameDao().getAll().isEmpty())
    }
}
