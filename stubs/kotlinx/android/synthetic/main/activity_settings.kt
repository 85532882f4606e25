// Stands in for kotlinx.android.synthetic.main.activity_settings (Kotlin Android Extensions): the views of layout
// activity_settings as properties of the activity that shows it, each looked up by its id.
package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pt.wm.timetoquiz.R

/**
 * Each property calls findViewById on every access, whereas Kotlin Android Extensions caches each
 * view it finds per activity.
 */
val Activity.languagesContainer: RecyclerView get() = findViewById(R.id.languagesContainer)
val Activity.userCountryFlagImageView: ImageView get() = findViewById(R.id.userCountryFlagImageView)
val Activity.userCountryNameTextView: TextView get() = findViewById(R.id.userCountryNameTextView)
val Activity.logoutButton: TextView get() = findViewById(R.id.logoutButton)
val Activity.dataPreferencesButton: TextView get() = findViewById(R.id.dataPreferencesButton)
val Activity.faqsButton: TextView get() = findViewById(R.id.faqsButton)
val Activity.feedbackButton: TextView get() = findViewById(R.id.feedbackButton)
val Activity.rateButton: TextView get() = findViewById(R.id.rateButton)
val Activity.rulesButton: TextView get() = findViewById(R.id.rulesButton)
val Activity.changeCountryButton: View get() = findViewById(R.id.changeCountryButton)
val Activity.backButton: View get() = findViewById(R.id.backButton)
val Activity.screenTitle: TextView get() = findViewById(R.id.screenTitle)
val Activity.feedbackTextView: TextView get() = findViewById(R.id.feedbackTextView)
val Activity.feedbackAdviceTextView: TextView get() = findViewById(R.id.feedbackAdviceTextView)
val Activity.languagesTextView: TextView get() = findViewById(R.id.languagesTextView)
val Activity.yourCountryTextView: TextView get() = findViewById(R.id.yourCountryTextView)
val Activity.howToPlayTextView: TextView get() = findViewById(R.id.howToPlayTextView)
val Activity.appVersionLabelTextView: TextView get() = findViewById(R.id.appVersionLabelTextView)
