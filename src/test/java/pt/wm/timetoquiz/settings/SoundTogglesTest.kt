/*
 * Checks the settings toggles for music, sound and vibration. An empty MediaInfo for every source
 * lets the shadow MediaPlayer prepare anything. `music` reads the private `musicPlayer` field of
 * MediaUtils by reflection, to see whether music is still playing. The test first shows a click
 * sound gets a nonzero id and the music plays, and that a held-then-cancelled touch leaves the
 * sound setting on. After one tap on each toggle, it checks the stored settings, that `play`
 * returns 0 and that the music has stopped.
 */
package pt.wm.timetoquiz.settings

import android.media.MediaPlayer
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.dev.Device

/** Music, sound and vibration toggles: stored, and the sounds and music stop with them. */
@RunWith(RobolectricTestRunner::class)
class SoundTogglesTest {

    @Before
    fun server() {
        Device.startServer()
        // Every data source gets an empty MediaInfo, so the shadow player accepts any sound or
        // music it is given.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    private fun music(): MediaPlayer? =
        MediaUtils::class.java.getDeclaredField("musicPlayer").apply { isAccessible = true }.get(MediaUtils) as MediaPlayer?

    @Test
    fun togglesAreStoredAndFollowed() {
        val settings = Screens.settings()
        // While sounds are allowed, `play` returns a nonzero id; after the toggle the same call
        // returns 0.
        assertNotEquals(0, MediaUtils.play("click"))
        assertTrue(music()!!.isPlaying)
        // a touch held, then cancelled, is no tap
        val sounds = settings.findViewById<View>(R.id.soundsButton)
        val t = SystemClock.uptimeMillis()
        sounds.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // The touch is held for 300 ms before the cancel arrives.
        Device.settle(300)
        sounds.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_CANCEL, 1f, 1f, 0))
        Device.settle(300)
        // Still true: the cancelled touch did not flip the sound setting.
        assertTrue(PreferencesManager.canPlaySound())

        Screens.tap(settings.findViewById(R.id.soundsButton))
        Screens.tap(settings.findViewById(R.id.musicButton))
        Screens.tap(settings.findViewById(R.id.vibrationButton))

        // Stored results: sound off, music off, vibration on.
        assertEquals(listOf(false, false, true),
            listOf(PreferencesManager.canPlaySound(), PreferencesManager.canPlayMusic(), PreferencesManager.canVibrate()))
        assertEquals(0, MediaUtils.play("click"))
        // Turning music off also stops the player that was already running.
        assertFalse(music()!!.isPlaying)
    }
}
