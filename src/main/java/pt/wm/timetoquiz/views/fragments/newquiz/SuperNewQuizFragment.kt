package pt.wm.timetoquiz.views.fragments.newquiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import pt.wm.timetoquiz.managers.db.models.Quiz

/**
 * Base of the three quiz editor steps. Each step works on the quiz the activity hands it, and only
 * writes its edits into it when applyChanges is called.
 */
abstract class SuperNewQuizFragment(quiz: Quiz) : Fragment() {

    /**
     * Inflated by onCreateView for every step, so each step only names its layout.
     */
    @get:LayoutRes
    abstract val layoutId: Int

    /**
     * Tag the activity adds the fragment under and looks it up by.
     */
    abstract val nameTag: String

    /**
     * Step number, 1 to 3, compared with the activity's current step.
     */
    abstract val step: Int

    /**
     * Not attached to the container here; the fragment manager adds the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views exist from here on, so a step fills them in now.
        buildLayout()
    }

    /**
     * Runs once per created view; the default does nothing, so a step without views to fill need
     * not override it.
     */
    open fun buildLayout() {

    }

    abstract fun validate(): Boolean

    abstract fun applyChanges()

    /**
     * Called by the activity's continue button while on the questions step; only that step moves
     * to or adds a question.
     */
    open fun nextQuestion() {

    }

    companion object
}
