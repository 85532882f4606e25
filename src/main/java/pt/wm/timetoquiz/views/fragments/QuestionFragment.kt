/*
 * Plain question screen: all behavior comes from SuperQuestionFragment, with only its tag and
 * layout set here.
 */
package pt.wm.timetoquiz.views.fragments

import androidx.annotation.LayoutRes
import pt.wm.timetoquiz.R

class QuestionFragment : SuperQuestionFragment() {

    override val nameTag = "questionFragment"

    @get:LayoutRes
    override val layoutId: Int
        get() = R.layout.fragment_question

    companion object {}

}
