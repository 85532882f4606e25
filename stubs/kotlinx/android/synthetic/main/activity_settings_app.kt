// Stands in for kotlinx.android.synthetic.main.activity_settings (Kotlin Android Extensions), the part typed by the
// app's own StatefulAlphaImageButton: the sound, music and vibration switches of layout activity_settings as
// properties of the activity. It compiles only with the app folder, so it carries the .pending suffix until the whole
// tree is built: then rename it to activity_settings_app.kt (same package as activity_settings.kt).
package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.views.extended.StatefulAlphaImageButton

/**
 * Uncached lookup on each read, unlike the plugin.
 */
val Activity.soundsButton: StatefulAlphaImageButton get() = findViewById(R.id.soundsButton)
val Activity.musicButton: StatefulAlphaImageButton get() = findViewById(R.id.musicButton)
val Activity.vibrationButton: StatefulAlphaImageButton get() = findViewById(R.id.vibrationButton)
