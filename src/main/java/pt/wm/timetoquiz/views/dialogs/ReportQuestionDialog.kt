/*
 * Shows a dialog where the user types a correction for a question and sends it as a report, then
 * tells the delegate whether the report went through. onBuildLayout sets up the text box, its
 * character counter and the click handlers. It also adds a layout listener that takes lines off
 * the text box until the popup fits the screen. A tap on send runs doButtonSendReport, which
 * checks the text and the connection, shows a LoadingDialog and starts ReportTask. onReportSent
 * and onLoadingClose then decide whether to close, and onDialogOutAnimationFinished passes
 * wasSuccessful to the delegate.
 */
package pt.wm.timetoquiz.views.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.views.dialogs.BaseDialog
import pt.synotor.walkmebase.views.dialogs.GenericDialog
import pt.synotor.walkmebase.views.dialogs.LoadingDialog
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.managers.db.models.Question
import pt.wm.timetoquiz.tasks.ReportTask

class ReportQuestionDialog(private val mDelegate: ReportQuestionDialogDelegate, private val question: Question) : BaseDialog(mDelegate.getActivityContext(), R.style.modalDialogStyleMatchParent), LoadingDialog.LoadingDialogDelegate {

    /**
     * The lambda reads mGenericDialog when it is clicked, so one listener closes whichever warning
     * or error dialog was created last.
     */
    private val mGenericDialogClickListener: (View) -> Unit = {
        mGenericDialog?.cancel()
    }
    private var mGenericDialog: GenericDialog? = null
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Stays true from a send tap until validation fails or the report callback returns, so taps in
     * between do nothing.
     */
    private var isValidating: Boolean = false
    private var wasSuccessful: Boolean = false
    /**
     * Set before the loading dialog is hidden and read later in onLoadingClose, which decides
     * whether this dialog closes too.
     */
    private var shouldClose: Boolean = false
    /**
     * The starting height of the description box; checkEditTextBoxSize lowers it one line at a
     * time, down to 1.
     */
    private var numberOfLines = 4

    override fun getLayoutId(): Int {
        return R.layout.popup_report
    }

    override fun getActivityContext(): Activity {
        return mDelegate.getActivityContext()
    }

    override fun onIsOpen() {

    }

    override fun onBuildLayout() {
        super.onBuildLayout()

        // The listener stays registered while checkEditTextBoxSize returns true; each setLines
        // call causes another layout pass, so lines keep being removed until the popup fits or
        // only one line is left.
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (!checkEditTextBoxSize()) {
                    rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            }
        })

        initScreen()

        rootView?.findViewById<View>(R.id.bottomLayout)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.closeButton)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.popupSend)?.setOnClickListener(this)
    }

    private fun initScreen() {
        (findViewById(R.id.descriptionEditText) as? EditText)?.let { descriptionEditText ->
            descriptionEditText.hint = R.string.correctionSuggestion.localize()
            // The 150-character limit must match the counter text built in updateChars.
            descriptionEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(150))
            descriptionEditText.addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {
                    updateChars()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }
        (findViewById(R.id.titleTextView) as TextView).text = R.string.report.localize()
        (findViewById(R.id.popupSend) as TextView).text = R.string.send.localize()
        rootView?.findViewById<View>(R.id.closeButton)?.contentDescription = R.string.close.localize()
        // Sets the counter before any typing, which shows "150/150" when the box is empty.
        updateChars()
    }

    override fun onClick(v: View) {
        super.onClick(v)

        when (v.id) {
            R.id.bottomLayout, R.id.closeButton -> {
                cancel()
            }
            R.id.popupSend -> {
                doButtonSendReport()
            }
        }
    }

    /**
     * The delegate is told first and then the dialog is released; separate try blocks make sure a
     * failure in one step does not skip the other.
     */
    override fun onDialogOutAnimationFinished() {
        super.onDialogOutAnimationFinished()

        try {
            mDelegate.onReportDialogClosed(this.wasSuccessful)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            realCancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @SuppressLint("SetTextI18n")
    private fun updateChars() {
        // For example, 40 typed characters give "110/150".
        val currentTextCount = (findViewById(R.id.descriptionEditText) as? EditText)?.text?.length ?: 0
        (findViewById(R.id.charsTextView) as TextView).text = "${150 - currentTextCount}/150"
    }

    // Removes one line from the description box while the popup is taller than 95% of the screen;
    // returns true while further layout passes still need to be checked
    private fun checkEditTextBoxSize(): Boolean {
        try {
            if (numberOfLines == 1) {
                return false
            }

            val layoutPopup = rootView!!.findViewById<View>(R.id.layoutPopup)

            val size = Point()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(size)

            // Example: a screen 2000 px tall gives a limit of 1900; a 1950 px popup drops from 4
            // to 3 lines and returns true, so the check runs again. Zero heights mean layout is
            // not done yet, so the code falls through to return true and waits for the next pass.
            if (size.y > 0 && layoutPopup.height > 0 && size.y * 0.95f <= layoutPopup.height) {
                val descriptionEditText = findViewById(R.id.descriptionEditText) as EditText
                descriptionEditText.setLines(--numberOfLines)
                return numberOfLines > 1
            } else if (layoutPopup.height > 0) {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This is also reached after an exception, which keeps the listener attached.
        return true
    }

    private fun doButtonSendReport() {
        if (isValidating) {
            return
        }
        isValidating = true

        val descriptionEditText = findViewById(R.id.descriptionEditText) as EditText
        val hasInternet = TestConnection.test()
        val isFilled: Boolean = descriptionEditText.text.toString().isNotEmpty()
        // Fewer than 10 characters counts as invalid, even when the box is not empty.
        val isDescriptionValid: Boolean = descriptionEditText.text.toString().length >= 10

        if (hasInternet && isFilled && isDescriptionValid) {
            mLoadingDialog = LoadingDialog(this)
            mLoadingDialog!!.showDialog(getActivityContext())
            val requestTypes = ArrayList<Int>()
            // Every report from this dialog carries only request type 5.
            requestTypes.add(5)
            ReportTask.execute(descriptionEditText.text.toString(), requestTypes, this.question.id, "", this.question.version) { maintenance: Boolean, success: Boolean ->
                onReportSent(maintenance, success)
            }
        } else {
            mGenericDialog = GenericDialog(mDelegate.getActivityContext())
            // If the text is valid, the only failed check can be the connection, so an error title
            // is shown. Otherwise a warning about the text is shown, even when the connection is
            // also missing.
            mGenericDialog?.setTitleText(if (isFilled && isDescriptionValid) R.string.error.localize() else R.string.warning.localize())
            mGenericDialog?.setMessage(if (isFilled && isDescriptionValid) "errorNoInternet".localize() else "reportQuestion".localize())
            mGenericDialog?.setTextAndListenerForButton(R.string.ok.localize(), mGenericDialogClickListener, 1)?.showDialog(getActivityContext())

            // Resetting here lets the user fix the input and tap send again.
            isValidating = false
        }
    }

    private fun onReportSent(underMaintenance: Boolean, success: Boolean) {
        this.wasSuccessful = success
        if (success) {
            // With a loading dialog up, closing waits until it finishes hiding and calls
            // onLoadingClose; without one, the dialog closes at once.
            if (mLoadingDialog != null) {
                shouldClose = true
                mLoadingDialog?.hide(true)
            } else {
                cancel()
            }
        } else {
            // After a failure this dialog stays open and an extra dialog shows either the
            // maintenance message or a general error.
            if (mLoadingDialog != null) {
                shouldClose = false
                mLoadingDialog?.hide(false)
            }
            mGenericDialog = GenericDialog(mDelegate.getActivityContext())
            mGenericDialog?.setTitleText(if (underMaintenance) R.string.warning.localize() else R.string.error.localize())
            mGenericDialog?.setMessage(if (underMaintenance) R.string.underMaintainance.localize() else R.string.generalError.localize())
            mGenericDialog?.setTextAndListenerForButton(R.string.ok.localize(), mGenericDialogClickListener, 1)?.showDialog(getActivityContext())
        }

        isValidating = false
    }

    /**
     * fromSuccess is not used; only shouldClose, set in onReportSent, decides.
     */
    override fun onLoadingClose(fromSuccess: Boolean) {
        if (shouldClose) {
            cancel()
        }
    }

    /**
     * Supplies the activity used to build this dialog and its child dialogs, and receives the
     * result after the closing animation ends.
     */
    interface ReportQuestionDialogDelegate {
        fun getActivityContext(): Activity
        fun onReportDialogClosed(wasSuccessful: Boolean)
    }

}
