// Stands in for kotlinx.android.synthetic.main.activity_review_game (Kotlin Android Extensions): the views of layout
// activity_review_game as properties of the activity that shows it, each looked up by its id.
package kotlinx.android.synthetic.main.activity_review_game

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import pt.wm.timetoquiz.R

/**
 * Repeats findViewById each read; the plugin caches it.
 */
val Activity.questionsViewPager: ViewPager get() = findViewById(R.id.questionsViewPager)
val Activity.previousQuestionButton: View get() = findViewById(R.id.previousQuestionButton)
val Activity.nextQuestionButton: View get() = findViewById(R.id.nextQuestionButton)
val Activity.reportQuestionButton: TextView get() = findViewById(R.id.reportQuestionButton)
val Activity.questionProgressTextView: TextView get() = findViewById(R.id.questionProgressTextView)
val Activity.screenTitleTextView: TextView get() = findViewById(R.id.screenTitleTextView)
val Activity.backButton: View get() = findViewById(R.id.backButton)
