// Stands in for kotlinx.android.synthetic.main.activity_profile (Kotlin Android Extensions): the views of layout
// activity_profile as properties of the activity that shows it, each looked up by its id.
package kotlinx.android.synthetic.main.activity_profile

import android.app.Activity
import android.view.View
import android.widget.TextView
import pt.synotor.walkmebase.views.extended.LetterImageView
import pt.wm.timetoquiz.R

/**
 * Each property finds its activity_profile view by id each time it is read. It keeps no cache,
 * unlike Kotlin Android Extensions, whose activity properties store each found view in a
 * per-activity map until that cache is cleared. Repeated reads in one method therefore each search
 * the view hierarchy again.
 */
val Activity.userImageView: LetterImageView get() = findViewById(R.id.userImageView)
val Activity.userNameTextView: TextView get() = findViewById(R.id.userNameTextView)
val Activity.pointsTextView: TextView get() = findViewById(R.id.pointsTextView)
val Activity.profileScrollView: View get() = findViewById(R.id.profileScrollView)
val Activity.loginButton: TextView get() = findViewById(R.id.loginButton)
val Activity.editProfileButton: View get() = findViewById(R.id.editProfileButton)
val Activity.goldContainer: View get() = findViewById(R.id.goldContainer)
val Activity.userContainer: View get() = findViewById(R.id.userContainer)
val Activity.backButton: View get() = findViewById(R.id.backButton)
val Activity.helloTextView: TextView get() = findViewById(R.id.helloTextView)
val Activity.screenTitleTextView: TextView get() = findViewById(R.id.screenTitleTextView)
val Activity.goldValueTextView: TextView get() = findViewById(R.id.goldValueTextView)
val Activity.gamesTitleTextView: TextView get() = findViewById(R.id.gamesTitleTextView)
val Activity.totalGamesLabelTextView: TextView get() = findViewById(R.id.totalGamesLabelTextView)
val Activity.totalGamesValueTextView: TextView get() = findViewById(R.id.totalGamesValueTextView)
val Activity.totalPointsLabelTextView: TextView get() = findViewById(R.id.totalPointsLabelTextView)
val Activity.totalPointsValueTextView: TextView get() = findViewById(R.id.totalPointsValueTextView)
val Activity.bestQuestionLabelTextView: TextView get() = findViewById(R.id.bestQuestionLabelTextView)
val Activity.bestQuestionValueTextView: TextView get() = findViewById(R.id.bestQuestionValueTextView)
val Activity.questionsTitleTextView: TextView get() = findViewById(R.id.questionsTitleTextView)
val Activity.totalQuestionsLabelTextView: TextView get() = findViewById(R.id.totalQuestionsLabelTextView)
val Activity.totalQuestionsValueTextView: TextView get() = findViewById(R.id.totalQuestionsValueTextView)
val Activity.correctQuestionsLabelTextView: TextView get() = findViewById(R.id.correctQuestionsLabelTextView)
val Activity.correctQuestionsValueTextView: TextView get() = findViewById(R.id.correctQuestionsValueTextView)
val Activity.wrongQuestionLabelTextView: TextView get() = findViewById(R.id.wrongQuestionLabelTextView)
val Activity.wrongQuestionValueTextView: TextView get() = findViewById(R.id.wrongQuestionValueTextView)
val Activity.podiumTitleTextView: TextView get() = findViewById(R.id.podiumTitleTextView)
val Activity.podiumFirstPlaceValueTextView: TextView get() = findViewById(R.id.podiumFirstPlaceValueTextView)
val Activity.podiumSecondPlaceValueTextView: TextView get() = findViewById(R.id.podiumSecondPlaceValueTextView)
val Activity.podiumThirdPlaceValueTextView: TextView get() = findViewById(R.id.podiumThirdPlaceValueTextView)
val Activity.categoriesTitleTextView: TextView get() = findViewById(R.id.categoriesTitleTextView)
