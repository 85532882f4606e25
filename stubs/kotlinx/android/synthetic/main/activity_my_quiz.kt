// Stands in for kotlinx.android.synthetic.main.activity_my_quiz (Kotlin Android Extensions): the views of layout
// activity_my_quiz as properties of the activity that shows it, each looked up by its id.
package kotlinx.android.synthetic.main.activity_my_quiz

import android.app.Activity
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import pt.wm.timetoquiz.R

/**
 * Every read repeats the findViewById search of the activity's views, with no cache, unlike Kotlin
 * Android Extensions, which stores each found view per activity.
 */
val Activity.quizListView: RecyclerView get() = findViewById(R.id.quizListView)
val Activity.searchView: SearchView get() = findViewById(R.id.searchView)
val Activity.quizRatingBar: RatingBar get() = findViewById(R.id.quizRatingBar)
val Activity.ratingCountTextView: TextView get() = findViewById(R.id.ratingCountTextView)
val Activity.quizCreatedValueTextView: TextView get() = findViewById(R.id.quizCreatedValueTextView)
val Activity.activeQuizValueTextView: TextView get() = findViewById(R.id.activeQuizValueTextView)
val Activity.screenTitleTextView: TextView get() = findViewById(R.id.screenTitleTextView)
val Activity.statisticsTitleTextView: TextView get() = findViewById(R.id.statisticsTitleTextView)
val Activity.quizCreatedLabelTextView: TextView get() = findViewById(R.id.quizCreatedLabelTextView)
val Activity.totalPointsLabelTextView: TextView get() = findViewById(R.id.totalPointsLabelTextView)
val Activity.averageRatingLabelTextView: TextView get() = findViewById(R.id.averageRatingLabelTextView)
val Activity.myQuizTitleTextView: TextView get() = findViewById(R.id.myQuizTitleTextView)
val Activity.createAQuizButton: TextView get() = findViewById(R.id.createAQuizButton)
val Activity.backButton: View get() = findViewById(R.id.backButton)
