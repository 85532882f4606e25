package pt.synotor.walkmebase.utils

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.supers.BaseApp

/**
 * Sound effects and background music.
 *
 * Effects are played by key from a SoundPool: the app loads its keys through
 * [BaseApp.initSounds]; a key it did not load is looked up in res/raw by name. They play only
 * while sounds are on in [PreferencesManager]. The background music is [BaseApp.gameMusic],
 * looped, and plays only while music is on.
 */
object MediaUtils {

    /**
     * Created on the first play and kept from then on.
     */
    private var soundPool: SoundPool? = null
    /**
     * Key to SoundPool sound id, filled by initSounds and by res/raw lookups.
     */
    private val soundIds = HashMap<String, Int>()
    private var musicPlayer: MediaPlayer? = null
    /**
     * Makes playBg register the listener only once.
     */
    private var followsMusicPreference = false

    // Held here: SharedPreferences keeps its listeners only weakly.
    private val musicPreferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "user_prefs_settings_music") {
            if (PreferencesManager.canPlayMusic()) playBg() else stopBg()
        }
    }

    private val appContext: Context
        get() = BaseApp.getContext().applicationContext

    private fun pool(): SoundPool {
        soundPool?.let { return it }
        // At most 5 sounds play at once; priority decides which stream is dropped.
        val pool = SoundPool.Builder()
            .setMaxStreams(5)
            .setAudioAttributes(AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build())
            .build()
        soundPool = pool
        // Runs once, when the pool is first made.
        BaseApp.initSounds(soundIds, pool)
        return pool
    }

    /**
     * Plays the sound of this key.
     *
     * @param priority SoundPool priority of the stream.
     * @param loop True repeats the sound until [cancelSound] stops it.
     * @return The stream id, or 0 when nothing plays (sounds off or unknown key).
     */
    fun play(name: String, priority: Int = 0, loop: Boolean = false): Int {
        // With sounds off nothing is loaded either.
        if (!PreferencesManager.canPlaySound()) return 0
        val pool = pool()
        var soundId = soundIds[name]
        if (soundId == null) {
            val rawId = appContext.resources.getIdentifier(name, "raw", appContext.packageName)
            if (rawId == 0) return 0
            // Loading runs in the background, so the first play of a new key may stay silent; the
            // id is kept for later plays.
            soundId = pool.load(appContext, rawId, 1)
            soundIds[name] = soundId
        }
        // Loop -1 repeats until stopped, 0 plays once; full volume on both sides, normal speed.
        return pool.play(soundId, 1f, 1f, priority, if (loop) -1 else 0, 1f)
    }

    fun cancelSound(streamId: Int) {
        // 0 is what play returns when nothing played.
        if (streamId != 0) soundPool?.stop(streamId)
    }

    /**
     * Starts (or resumes) the background music when music is on; from then on, turning music
     * off or on in the preferences pauses or resumes it.
     */
    fun playBg() {
        if (!followsMusicPreference) {
            followsMusicPreference = true
            PreferencesManager.registerOnSharedPreferenceChangeListener(musicPreferenceListener)
        }
        if (!PreferencesManager.canPlayMusic()) return
        // When the player cannot be made nothing plays, and the next call tries again.
        val player = musicPlayer ?: MediaPlayer.create(appContext, BaseApp.gameMusic())?.also {
            it.isLooping = true
            musicPlayer = it
        } ?: return
        // A paused player resumes from where it stopped.
        if (!player.isPlaying) player.start()
    }

    /**
     * Pauses the background music; [playBg] resumes it.
     */
    fun stopBg() {
        musicPlayer?.let { if (it.isPlaying) it.pause() }
    }

    /**
     * Stops the music and frees its player.
     */
    fun stopGameMusic() {
        musicPlayer?.let {
            if (it.isPlaying) it.stop()
            // A released player cannot be used again, so it is dropped and the next playBg makes a
            // new one.
            it.release()
        }
        musicPlayer = null
    }
}
