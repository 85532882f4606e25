/*
 * Lets the user edit a quiz question while listing the reports filed against it. The caller sets
 * the companion's static `question` before launch; construction copies its reports, sorted newest
 * first, and rebuilds an editable question from its JSON. Text watchers write each field into that
 * editable question and refresh the remaining-character counters, and the image comes from a
 * gallery pick behind a storage permission request, stored as Base64. Save diffs the editable
 * question against the original, checks the user's rights and connectivity, and sends the change.
 * On success it updates the original from the server reply and sets reload flags on two other
 * screens.
 */
package pt.wm.timetoquiz

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import pt.synotor.walkmebase.colorForId
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.showError
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.synotor.walkmebase.views.extended.AlphaImageButton
import pt.wm.timetoquiz.api.nodes.quiz.create.APIQuestionChange
import pt.wm.timetoquiz.managers.QuizManager
import pt.wm.timetoquiz.managers.db.models.Question
import pt.wm.timetoquiz.managers.db.models.QuestionReport
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.tasks.QuizTask
import pt.wm.timetoquiz.utils.LoadingIndicator
import pt.wm.timetoquiz.views.extended.MultiLineDoneEditText
import pt.wm.timetoquiz.views.extended.MultiLineNextEditText

/**
 * One onClick handles the back, save and add-image buttons, which setListeners registers against
 * this activity.
 */
class QuestionReportsActivity : SuperActivity(), View.OnClickListener {
    /**
     * Fixed at construction and read directly by the adapter, so the list and the count in the
     * title never change while the screen is open.
     */
    private val reportList: ArrayList<QuestionReport>
    /**
     * Receives every edit the user makes; the original question is only compared against it on
     * save and updated from the server's reply.
     */
    private val questionToEdit: Question

    companion object {
        /**
         * Read by the init block, which runs when the activity is constructed, so it must be set
         * before the activity is launched, not in any later callback.
         */
        var question: Question? = null

        /**
         * Throws if question is null; doButtonSave reads it after doPostCreateInit has already
         * finished the screen when question was missing.
         */
        val nonNullQuestion: Question
            get() = question!!
    }


    init {
        var sortedReports = ArrayList<QuestionReport>()

        // With no question or no reports, the list stays empty and the adapter shows its single
        // empty row.
        question?.questionReports?.let { reports ->
            for (report in reports) {
                sortedReports.add(report)
            }
        }

        // Newest reports first
        if (sortedReports.size > 1) {
            // Comparing b to a gives descending order, so reports dated 1, 3 and 2 end up as 3, 2,
            // 1.
            sortedReports.sortWith { a, b ->  compareValues(b.date, a.date) }
        }

        reportList = sortedReports
        // The "{}" fallback only keeps construction from failing when question is null;
        // doPostCreateInit then finishes the screen before any view is used.
        questionToEdit = Question.fromJSON(question?.toJSON() ?: "{}")
    }

    private fun setLoading(isLoading: Boolean)
    {
        // Does nothing until doPostCreateInit has attached a QuestionReportAdapter.
        val adapter = findViewById<RecyclerView>(R.id.reportsListView)?.adapter
        if (adapter == null || adapter !is QuestionReportAdapter)
            return

        adapter.setLoading(isLoading)
    }

    override fun doPostCreateInit(savedInstanceState: Bundle?) {
        super.doPostCreateInit(savedInstanceState)

        // Without a question there is nothing to edit, so the screen closes before any layout is
        // inflated.
        if (question == null) {
            finish()
            return
        }

        // Listeners go on before updateQuestionInfo, so the setText calls there fire the watchers,
        // which write the loaded values back into questionToEdit and refresh the counters.
        setContentView(getLayoutId())
        setListeners()
        updateQuestionInfo()

        // A new adapter starts in the loading state; setLoading(false) switches it straight to the
        // report rows or the empty row.
        findViewById<RecyclerView>(R.id.reportsListView)?.adapter = QuestionReportAdapter()
        setLoading(false)
    }

    override fun onDestroy()
    {
        super.onDestroy()
        // This clears the shared hand-off, so a later launch never sees a stale question; a screen
        // recreated after a configuration change still needs it.
        if (isFinishing) question = null
    }

    private fun setListeners() {
        // Buttons
        findViewById<View>(R.id.backButton)?.setOnClickListener(this)
        findViewById<View>(R.id.saveButton)?.setOnClickListener(this)
        findViewById<View>(R.id.addImageButton)?.setOnClickListener(this)

        // No image checkbox listener
        findViewById<CheckBox>(R.id.noImageCheckbox)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                questionToEdit.image = ""
                updateQuestionImage()
            }
        }

        // Filters
        findViewById<MultiLineNextEditText>(R.id.questionEditText).filters = arrayOf(InputFilter.LengthFilter(150))
        findViewById<EditText>(R.id.correctAnswerEditText).filters = arrayOf(InputFilter.LengthFilter(50))
        findViewById<EditText>(R.id.wrongAnswer1EditText).filters = arrayOf(InputFilter.LengthFilter(50))
        findViewById<EditText>(R.id.wrongAnswer2EditText).filters = arrayOf(InputFilter.LengthFilter(50))
        findViewById<EditText>(R.id.wrongAnswer3EditText).filters = arrayOf(InputFilter.LengthFilter(50))
        findViewById<MultiLineDoneEditText>(R.id.explanationEditText).filters = arrayOf(InputFilter.LengthFilter(300))

        // Text change listeners
        findViewById<MultiLineNextEditText>(R.id.questionEditText).addTextChangedListener(object: TextWatcher {
            // A null Editable is stored as an empty string, so the question fields never hold
            // null.
            override fun afterTextChanged(s: Editable?) {
                questionToEdit.question = (s?.toString() ?: "")
                updateChars()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.correctAnswerEditText).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                questionToEdit.correctAnswer = (s?.toString() ?: "")
                updateChars()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.wrongAnswer1EditText).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                questionToEdit.wrongAnswer1 = (s?.toString() ?: "")
                updateChars()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.wrongAnswer2EditText).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                questionToEdit.wrongAnswer2 = (s?.toString() ?: "")
                updateChars()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.wrongAnswer3EditText).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                questionToEdit.wrongAnswer3 = (s?.toString() ?: "")
                updateChars()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<MultiLineDoneEditText>(R.id.explanationEditText).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                questionToEdit.explanation = (s?.toString() ?: "")
                updateChars()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Sets the counters once before any text is loaded, so they show full limits such as
        // 150/150 from the start.
        updateChars()
    }

    fun getLayoutId() = R.layout.activity_edit_question

    @SuppressLint("SetTextI18n")
    override fun refreshView() {
        super.refreshView()

        findViewById<TextView>(R.id.screenTitleTextView)?.text = localize(R.string.editQuestion)
        // The count is the size of the list built at construction, e.g. "Reports (3)" for three
        // reports.
        findViewById<TextView>(R.id.reportsNotificatintextView)?.text = "${localize(R.string.reports)} (${reportList.size})"
        findViewById<TextView>(R.id.noImageTextView)?.text = localize(R.string.noImage)
        findViewById<Button>(R.id.addImageButton)?.text = localize(R.string.addImage)
        findViewById<Button>(R.id.saveButton)?.text = localize(R.string.save)
        findViewById<MultiLineNextEditText>(R.id.questionEditText)?.hint = localize(R.string.question)
        findViewById<EditText>(R.id.correctAnswerEditText)?.hint = localize(R.string.correctAnswer)
        findViewById<EditText>(R.id.wrongAnswer1EditText)?.hint = localize(R.string.wrongAnswer)
        findViewById<EditText>(R.id.wrongAnswer2EditText)?.hint = localize(R.string.wrongAnswer)
        findViewById<EditText>(R.id.wrongAnswer3EditText)?.hint = localize(R.string.wrongAnswer)
        findViewById<MultiLineDoneEditText>(R.id.explanationEditText)?.hint = localize(R.string.questionExplanation)
        findViewById<AlphaImageButton>(R.id.backButton)?.contentDescription = localize(R.string.back)
    }

    private fun updateQuestionInfo()
    {
        findViewById<MultiLineNextEditText>(R.id.questionEditText).setText(questionToEdit.question)
        findViewById<EditText>(R.id.correctAnswerEditText).setText(questionToEdit.correctAnswer)
        findViewById<EditText>(R.id.wrongAnswer1EditText).setText(questionToEdit.wrongAnswer1)
        findViewById<EditText>(R.id.wrongAnswer2EditText).setText(questionToEdit.wrongAnswer2)
        findViewById<EditText>(R.id.wrongAnswer3EditText).setText(questionToEdit.wrongAnswer3)
        findViewById<MultiLineDoneEditText>(R.id.explanationEditText).setText(questionToEdit.explanation)
        // Ticking the box here fires its listener, which clears the image again and calls
        // updateQuestionImage; when no image is set, that repeat changes nothing.
        findViewById<CheckBox>(R.id.noImageCheckbox).isChecked = questionToEdit.image == ""

        updateQuestionImage()
    }

    private fun updateQuestionImage()
    {
        // An empty string is the only value treated as no image; any other string is loaded as
        // image data.
        if (questionToEdit.image == "") {
            findViewById<ImageView>(R.id.questionImageView).visibility = View.GONE
            findViewById<Button>(R.id.addImageButton).visibility = View.VISIBLE

            // Both the drawable and the bitmap are cleared so no earlier image stays in the hidden
            // view.
            findViewById<ImageView>(R.id.questionImageView).setImageDrawable(null)
            findViewById<ImageView>(R.id.questionImageView).setImageBitmap(null)
        }
        else {
            findViewById<ImageView>(R.id.questionImageView).visibility = View.VISIBLE
            findViewById<Button>(R.id.addImageButton).visibility = View.GONE

            // Glide loads the question's image bytes into the view.
            GlideApp.with(this)
                .load(questionToEdit.imageBytes)
                .into(findViewById<ImageView>(R.id.questionImageView))

            // Unticks the no-image box once an image is shown; the box's listener ignores
            // unchecking, so this does not clear the image.
            findViewById<CheckBox>(R.id.noImageCheckbox).isChecked = false
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateChars()
    {
        // A missing Editable counts as length 0; 37 typed characters show "113/150".
        val questionLength = findViewById<MultiLineNextEditText>(R.id.questionEditText).text?.length ?: 0
        findViewById<TextView>(R.id.questionCharLimitTextView).text = "${150 - questionLength}/150"

        val correctAnswerLength = findViewById<EditText>(R.id.correctAnswerEditText).text?.length ?: 0
        findViewById<TextView>(R.id.correctAnswerCharLimitTextView).text = "${50 - correctAnswerLength}/50"

        val wrongAnswer1Length = findViewById<EditText>(R.id.wrongAnswer1EditText).text?.length ?: 0
        findViewById<TextView>(R.id.wrongAnswer1EditTextCharLimitTextView).text = "${50 - wrongAnswer1Length}/50"

        val wrongAnswer2Length =  findViewById<EditText>(R.id.wrongAnswer2EditText).text?.length ?: 0
        findViewById<TextView>(R.id.wrongAnswer2EditTextCharLimitTextView).text = "${50 - wrongAnswer2Length}/50"

        val wrongAnswer3Length =  findViewById<EditText>(R.id.wrongAnswer3EditText).text?.length ?: 0
        findViewById<TextView>(R.id.wrongAnswer3EditTextCharLimitTextView).text = "${50 - wrongAnswer3Length}/50"

        val explanationLength = findViewById<MultiLineDoneEditText>(R.id.explanationEditText).text?.length ?: 0
        findViewById<TextView>(R.id.explanationCharLimitTextView).text = "${300 - explanationLength}/300"
    }

    private fun showImagePicker()
    {
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        pickIntent.type = "image/*"

        // Request code 2 is the value onActivityResult checks before reading the picked image.
        startActivityForResult(pickIntent, 2)
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View?) {
        // A null view, or clicks while user interaction is off, are dropped before the click sound
        // plays.
        if (v == null || !userInteractionOn)
            return

        if (userInteractionOn) {
            MediaUtils.play("click")
        }

        when (v.id) {
            R.id.backButton -> doButtonBack()
            R.id.addImageButton -> doButtonAddImage()
            R.id.saveButton -> doButtonSave()
        }
    }

    private fun doButtonAddImage()
    {
        // Runtime permission checks exist only from API 23; older versions go straight to the
        // picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 1 is the one onRequestPermissionsResult checks; once the permission is
            // granted, the picker opens from there.
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        }
        else
            showImagePicker()
    }

    private fun doButtonSave()
    {
        // When the diff finds no changes, save returns without any message or network call.
        val questionUpdated = APIQuestionChange.buildUpdate(nonNullQuestion, questionToEdit)
        if (!questionUpdated.hasChanges)
            return

        // All checks run before the loading indicator is shown, so an early return never leaves it
        // visible.
        if (!App.user.canSendQuizzes()) {
            PopUp.showError(this, localize(R.string.youCantCreateQuiz), localize(R.string.error))
            return
        }

        if (!TestConnection.test()) {
            PopUp.showError(this, localize(R.string.errorNoInternet), localize(R.string.error))
            return
        }

        LoadingIndicator.show(this)

        // Held here, as onDestroy may clear the shared question before the server answers.
        val original = nonNullQuestion
        // The callback gets the server's version of the question, or null on failure, plus the
        // question's report count.
        QuizTask.editQuestion(original.id, questionUpdated) { questionDto, reportCount ->

            LoadingIndicator.hide(questionDto != null)

            if (questionDto == null) {
                PopUp.showError(this, localize(R.string.generalError), localize(R.string.error))
                return@editQuestion
            }

            // Only the original object is updated here; questionToEdit keeps the user's edits.
            original.updateFromServer(questionDto)
            // The report count is pushed into both cached quizzes, and the details quiz is also
            // saved through QuizManager.
            QuizQuestionsActivity.quiz?.reportCount = reportCount.toInt()
            QuizDetailsActivity.quiz?.reportCount = reportCount.toInt()
            QuizDetailsActivity.quiz?.let { QuizManager.updateQuiz(it) }

            // Both screens are flagged to reload their data.
            QuizQuestionsActivity.reload = true
            QuizDetailsActivity.reload = true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty results array occurs when the permission request is cancelled, so it is treated
        // like a denial and the picker stays closed.
        if (requestCode != 1 || grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return

        showImagePicker()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick, a different request or a missing result leaves the current image as it
        // is.
        if (resultCode != Activity.RESULT_OK || requestCode != 2 || data == null)
            return

        data.data?.let {
            // If the stream cannot be opened, nothing changes; otherwise the whole file is read
            // into memory and closed by use.
            contentResolver?.openInputStream(it)?.use {
                it.readBytes()?.let {
                    // NO_WRAP keeps the Base64 text on one line, with no newline characters.
                    questionToEdit.image = Base64.encodeToString(it, Base64.NO_WRAP)
                    updateQuestionImage()
                }
            }
        }
    }

    /**
     * Shows one loading row, one empty row, or one row per report, depending on isLoading and
     * reportList.
     */
    inner class QuestionReportAdapter : RecyclerView.Adapter<QuestionReportAdapter.ViewHolder>() {
        /**
         * Starts in the loading state, so the first layout pass shows a spinner until
         * setLoading(false) is called.
         */
        private var isLoading = true

        fun setLoading(isLoading: Boolean)
        {
            this.isLoading = isLoading
            // Loading changes both the item count and the view types, so the whole list is
            // redrawn.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return when (viewType) {
                itemEmpty -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_no_results, parent, false))
                itemLoading -> LoadingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.simple_progressdialog_small, parent, false))
                else -> ReportViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_report_question, parent, false))
            }
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            // Loading and empty rows have nothing to bind; only report rows read from reportList.
            if (reportList.isNotEmpty() && viewHolder is ReportViewHolder) {
                reportList[position].let {
                    viewHolder.update(it, position)
                }
            }
        }

        override fun getItemCount(): Int {
            // While loading, or with no reports, there is one row; with 4 reports there are 4
            // rows.
            return if (isLoading || reportList.size == 0) 1 else reportList.size
        }

        /**
         * Loading is checked first, so the spinner shows even when reportList is empty.
         */
        override fun getItemViewType(position: Int) = if (isLoading) itemLoading else if (reportList.isEmpty()) itemEmpty else itemContent


        /**
         * These values only tell the three row layouts apart; onCreateViewHolder maps each one to
         * its layout.
         */
        private val itemContent = 2
        private val itemEmpty = 1
        private val itemLoading = 0

        inner abstract class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView)
        inner class LoadingViewHolder(itemLayoutView: View) : ViewHolder(itemLayoutView)
        inner class EmptyViewHolder(itemLayoutView: View) : ViewHolder(itemLayoutView) {
            init {
                itemLayoutView.findViewById<TextView>(R.id.noResultsTextView)?.text = localize(R.string.noResults)
            }
        }

        inner class ReportViewHolder(itemLayoutView: View) : ViewHolder(itemLayoutView) {
            private val questionTextView = itemLayoutView.findViewById<TextView>(R.id.questionTextView)
            private val reportsValueTextView = itemLayoutView.findViewById<TextView>(R.id.reportsValueTextView)

            @SuppressLint("SetTextI18n")
            fun update(item: QuestionReport, position: Int) {

                // Even positions such as 0 and 2 use the normal background and odd ones the
                // alternate colour, giving striped rows.
                val backgroundColor = if (position % 2 == 0) {
                    colorForId(R.color.backgroundColor)
                } else {
                    colorForId(R.color.alternateRowBackgroundColor)
                }
                itemView.setBackgroundColor(backgroundColor)

                // The report's comment goes into the view named for the question, and the date
                // line shows the report date through displayDateOnly.
                questionTextView.text = item.comment
                reportsValueTextView.text = displayDateOnly(item.date)
            }
        }
    }
}
