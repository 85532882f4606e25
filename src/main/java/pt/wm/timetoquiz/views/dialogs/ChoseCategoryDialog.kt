/*
 * Shows a modal list of seven quiz categories and reports the picked one to a callback once the
 * dialog has finished animating out. onBuildLayout fills localized labels and wires every
 * container and the close button to this dialog's click handler. A tap records a numeric category
 * id and cancels the dialog, and the exit-animation hook then hands that id to the callback before
 * closing for real. Closing without a pick delivers -1.
 */
package pt.wm.timetoquiz.views.dialogs

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.views.dialogs.BaseDialog
import pt.wm.timetoquiz.R

class ChoseCategoryDialog(
        activity: Activity,
        private val callback: (Long) -> Unit
) : BaseDialog(activity,
        R.style.modalDialogStyleMatchParent) {

    companion object

    /**
     * Written only by doButtonChoseCategory and read once when the out animation ends, so it must
     * be set before cancel() is called.
     */
    private var selectedCategory: Long = -1

    override fun onIsOpen() {
    }

    override fun onBuildLayout() {
        super.onBuildLayout()
        findViewById<TextView>(R.id.selectCategoryTitleTextView).text = R.string.chooseCategory.localize()
        findViewById<TextView>(R.id.geographyTextView).text = R.string.geography.localize()
        findViewById<TextView>(R.id.entertainmentTextView).text = R.string.entertainment.localize()
        findViewById<TextView>(R.id.historyTextView).text = R.string.history.localize()
        findViewById<TextView>(R.id.artTextView).text = R.string.artAndLiterature.localize()
        findViewById<TextView>(R.id.scienceTextView).text = R.string.scienceAndNature.localize()
        findViewById<TextView>(R.id.sportTextView).text = R.string.sport.localize()
        findViewById<TextView>(R.id.generalKnowledgeTextView).text = R.string.generalKnowledge.localize()

        findViewById<ImageView>(R.id.closeButton).contentDescription = R.string.close.localize()

        findViewById<ImageView>(R.id.closeButton).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.geographyContainer).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.entertainmentContainer).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.historyContainer).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.artContainer).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.scienceContainer).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sportContainer).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.generalKnowledgeContainer).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.popup_select_category
    }

    override fun onDialogOutAnimationFinished() {
        super.onDialogOutAnimationFinished()
        // The callback runs before realCancel(), and an exception thrown by either is printed and
        // swallowed, so if the callback throws, realCancel() is skipped.
        try {
            callback(selectedCategory)
            realCancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onClick(view: View) {
        super.onClick(view)
        // Ids 1 to 7 follow the order in which the containers are wired in onBuildLayout. The
        // close button returns without touching the stored selection, and any other id is ignored.
        when (view.id) {
            R.id.closeButton -> {
                cancel()
                return
            }
            R.id.geographyContainer -> doButtonChoseCategory(1)
            R.id.entertainmentContainer -> doButtonChoseCategory(2)
            R.id.historyContainer -> doButtonChoseCategory(3)
            R.id.artContainer -> doButtonChoseCategory(4)
            R.id.scienceContainer -> doButtonChoseCategory(5)
            R.id.sportContainer -> doButtonChoseCategory(6)
            R.id.generalKnowledgeContainer -> doButtonChoseCategory(7)
        }
    }

    private fun doButtonChoseCategory(selectedCategory: Long) {
        this.selectedCategory = selectedCategory
        cancel()
    }

}
