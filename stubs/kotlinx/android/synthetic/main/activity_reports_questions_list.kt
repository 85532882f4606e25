// Stands in for kotlinx.android.synthetic.main.activity_reports_questions_list (Kotlin Android Extensions): the views of layout
// activity_reports_questions_list as properties of the activity that shows it, each looked up by its id.
package kotlinx.android.synthetic.main.activity_reports_questions_list

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pt.wm.timetoquiz.R

/**
 * Each read repeats findViewById; the plugin caches views per activity.
 */
val Activity.questionsWithReportListView: RecyclerView get() = findViewById(R.id.questionsWithReportListView)
val Activity.quizImageView: ImageView get() = findViewById(R.id.quizImageView)
val Activity.quizRatingBar: RatingBar get() = findViewById(R.id.quizRatingBar)
val Activity.quizTitleTextView: TextView get() = findViewById(R.id.quizTitleTextView)
val Activity.ratingCountTextView: TextView get() = findViewById(R.id.ratingCountTextView)
val Activity.categoriesAndThemes: TextView get() = findViewById(R.id.categoriesAndThemes)
val Activity.numberOfQuestions: TextView get() = findViewById(R.id.numberOfQuestions)
val Activity.screenTitleTextView: TextView get() = findViewById(R.id.screenTitleTextView)
val Activity.backButton: View get() = findViewById(R.id.backButton)
