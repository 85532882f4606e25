// Stands in for kotlinx.android.synthetic.main.activity_quiz_list (Kotlin Android Extensions): the views of layout
// activity_quiz_list as properties of the activity that shows it, each looked up by its id.
package kotlinx.android.synthetic.main.activity_quiz_list

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import pt.wm.timetoquiz.R

/**
 * No view cache here, unlike the plugin: each read repeats findViewById.
 */
val Activity.quizListView: RecyclerView get() = findViewById(R.id.quizListView)
val Activity.searchView: SearchView get() = findViewById(R.id.searchView)
val Activity.adContainer: ViewGroup get() = findViewById(R.id.adContainer)
val Activity.popularFilterButton: TextView get() = findViewById(R.id.popularFilterButton)
val Activity.recentFilterButton: TextView get() = findViewById(R.id.recentFilterButton)
val Activity.categoriesFilterButton: TextView get() = findViewById(R.id.categoriesFilterButton)
val Activity.themesFilterButton: TextView get() = findViewById(R.id.themesFilterButton)
val Activity.removeFiltersButton: TextView get() = findViewById(R.id.removeFiltersButton)
val Activity.removeFiltersContainer: View get() = findViewById(R.id.removeFiltersContainer)
val Activity.screenTitleTextView: TextView get() = findViewById(R.id.screenTitleTextView)
val Activity.backButton: View get() = findViewById(R.id.backButton)
