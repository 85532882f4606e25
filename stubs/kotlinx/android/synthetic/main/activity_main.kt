// Stands in for kotlinx.android.synthetic.main.activity_main (Kotlin Android Extensions): the views of layout
// activity_main as properties of the activity that shows it, each looked up by its id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.TextView
import pt.synotor.walkmebase.views.extended.LetterImageView
import pt.wm.timetoquiz.R

/**
 * Each property here calls findViewById on every read, whereas the Kotlin Android Extensions
 * version keeps each found view in a per-activity cache.
 */
val Activity.userImageView: LetterImageView get() = findViewById(R.id.userImageView)
val Activity.userNameTextView: TextView get() = findViewById(R.id.userNameTextView)
val Activity.pointsTextView: TextView get() = findViewById(R.id.pointsTextView)
val Activity.helloTextView: TextView get() = findViewById(R.id.helloTextView)
val Activity.notificationVideosAvailableTextView: TextView get() = findViewById(R.id.notificationVideosAvailableTextView)
val Activity.loginButton: TextView get() = findViewById(R.id.loginButton)
val Activity.myQuizButton: TextView get() = findViewById(R.id.myQuizButton)
val Activity.playButton: TextView get() = findViewById(R.id.playButton)
val Activity.rankingButton: TextView get() = findViewById(R.id.rankingButton)
val Activity.profileButton: View get() = findViewById(R.id.profileButton)
val Activity.settingsButton: View get() = findViewById(R.id.settingsButton)
val Activity.storeButton: View get() = findViewById(R.id.storeButton)
val Activity.userContainer: View get() = findViewById(R.id.userContainer)
