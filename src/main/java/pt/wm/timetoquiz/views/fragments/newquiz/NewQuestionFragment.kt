/*
 * Edits one quiz question inside a swipeable form, keeping its text fields, remaining-character
 * counters, "no image" checkbox and picked image in step with a Question model. The model is never
 * held directly: every read and write goes through question(index), so the fragment always acts on
 * whatever object the owner returns for that index. Control runs from onViewCreated into
 * buildLayout, which sets texts, filters and listeners and then loads the model into the views.
 * From then on, each text watcher writes its field back, refreshes the counters and, for all
 * fields but the explanation, calls updateParent. An image tap checks the storage permission
 * (request code 1), opens the gallery picker (request code 2) and stores the chosen file as Base64
 * text in the model.
 */
package pt.wm.timetoquiz.views.fragments.newquiz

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

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import pt.synotor.walkmebase.localize
import pt.wm.timetoquiz.GlideApp
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.getLifecycleActivity
import pt.wm.timetoquiz.managers.db.models.Question

/**
 * index selects the question; question maps that index to its model; updateParent is invoked after
 * edits to the question text or any of the four answers.
 */
class NewQuestionFragment(val index: Int, private val question: (index: Int) -> Question,
    private val updateParent: () -> Unit) : Fragment(), View.OnClickListener {

    @LayoutRes
    fun getLayoutId(): Int = R.layout.fragment_new_quiz_new_question

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // buildLayout relies on requireView(), which throws until onCreateView has returned a
        // view, so it can only run from here or later.
        buildLayout()
    }

    /**
     * Listeners and watchers are attached before updateQuestionInfo runs, so the setText calls
     * there fire every afterTextChanged once, write the same values back into the model and call
     * updateParent for each required field.
     */
    private fun buildLayout() {
        // Text
        requireView().findViewById<TextView>(R.id.noImageTextView).text = R.string.noImage.localize()
        requireView().findViewById<Button>(R.id.addImageButton).text = R.string.addImage.localize()

        requireView().findViewById<TextView>(R.id.swipeRightTextView).text =
                R.string.minimumQuestions.localize()

        // Listeners
        requireView().findViewById<Button>(R.id.addImageButton).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.questionImageView).setOnClickListener(this)

        // Only checking the box acts: it clears the model's image and redraws. Unchecking does
        // nothing, so the add-image button stays visible until an image is actually picked.
        requireView().findViewById<CheckBox>(R.id.noImageCheckbox)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    question(index).clearImage()
                    updateQuestionImage()
                }
            }

        // Hint
        requireView().findViewById<EditText>(R.id.questionEditText).hint =
                R.string.question.localize()
        requireView().findViewById<EditText>(R.id.correctAnswerEditText).hint =
                R.string.correctAnswer.localize()
        requireView().findViewById<EditText>(R.id.wrongAnswer1EditText).hint =
                R.string.wrongAnswer.localize()
        requireView().findViewById<EditText>(R.id.wrongAnswer2EditText).hint =
                R.string.wrongAnswer.localize()
        requireView().findViewById<EditText>(R.id.wrongAnswer3EditText).hint =
                R.string.wrongAnswer.localize()
        requireView().findViewById<EditText>(R.id.explanationEditText).hint =
                R.string.questionExplanation.localize()

        // Input filter
        requireView().findViewById<EditText>(R.id.questionEditText).filters =
                arrayOf(InputFilter.LengthFilter(150))
        requireView().findViewById<EditText>(R.id.correctAnswerEditText).filters =
                arrayOf(InputFilter.LengthFilter(50))
        requireView().findViewById<EditText>(R.id.wrongAnswer1EditText).filters =
                arrayOf(InputFilter.LengthFilter(50))
        requireView().findViewById<EditText>(R.id.wrongAnswer2EditText).filters =
                arrayOf(InputFilter.LengthFilter(50))
        requireView().findViewById<EditText>(R.id.wrongAnswer3EditText).filters =
                arrayOf(InputFilter.LengthFilter(50))
        requireView().findViewById<EditText>(R.id.explanationEditText).filters =
                arrayOf(InputFilter.LengthFilter(300))

        // Listener
        requireView().findViewById<EditText>(R.id.questionEditText).addTextChangedListener(
                object : TextWatcher {
                    // A null Editable is stored as an empty string, so the model fields never hold
                    // null from here.
                    override fun afterTextChanged(s: Editable?) {
                        question(index).question = s?.toString() ?: ""
                        updateChars()
                        updateParent.invoke()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int, count: Int, after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?, start: Int, before: Int, count: Int
                    ) {

                    }

                })
        requireView().findViewById<EditText>(R.id.correctAnswerEditText).addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        question(index).correctAnswer = s?.toString() ?: ""
                        updateChars()
                        updateParent.invoke()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int, count: Int, after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?, start: Int, before: Int, count: Int
                    ) {

                    }

                })
        requireView().findViewById<EditText>(R.id.wrongAnswer1EditText).addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        question(index).wrongAnswer1 = s?.toString() ?: ""
                        updateChars()
                        updateParent.invoke()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int, count: Int, after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?, start: Int, before: Int, count: Int
                    ) {

                    }

                })
        requireView().findViewById<EditText>(R.id.wrongAnswer2EditText).addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        question(index).wrongAnswer2 = s?.toString() ?: ""
                        updateChars()
                        updateParent.invoke()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int, count: Int, after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?, start: Int, before: Int, count: Int
                    ) {

                    }

                })
        requireView().findViewById<EditText>(R.id.wrongAnswer3EditText).addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        question(index).wrongAnswer3 = s?.toString() ?: ""
                        updateChars()
                        updateParent.invoke()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int, count: Int, after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?, start: Int, before: Int, count: Int
                    ) {

                    }

                })
        requireView().findViewById<EditText>(R.id.explanationEditText).addTextChangedListener(
                object : TextWatcher {
                    // The explanation is optional: validate never checks it, so this watcher skips
                    // updateParent.
                    override fun afterTextChanged(s: Editable?) {
                        question(index).explanation = s?.toString() ?: ""
                        updateChars()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int, count: Int, after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?, start: Int, before: Int, count: Int
                    ) {

                    }

                })

        // The final updateChars also covers fields whose setText left the text unchanged, so every
        // counter reads correctly on first display.
        updateQuestionInfo()
        updateChars()
    }

    private fun updateQuestionInfo() {
        // Each setText fires the matching watcher, which writes the value straight back and
        // refreshes the counters.
        requireView().findViewById<EditText>(R.id.questionEditText).setText(
                question(index).question)
        requireView().findViewById<EditText>(R.id.correctAnswerEditText).setText(
                question(index).correctAnswer)
        requireView().findViewById<EditText>(R.id.wrongAnswer1EditText).setText(
                question(index).wrongAnswer1)
        requireView().findViewById<EditText>(R.id.wrongAnswer2EditText).setText(
                question(index).wrongAnswer2)
        requireView().findViewById<EditText>(R.id.wrongAnswer3EditText).setText(
                question(index).wrongAnswer3)
        requireView().findViewById<EditText>(R.id.explanationEditText).setText(
                question(index).explanation)

        // Setting the box to true fires its listener, which clears an already empty image and
        // redraws. updateQuestionImage then sets the image views' state either way.
        requireView().findViewById<CheckBox>(R.id.noImageCheckbox).isChecked =
                question(index).image.isEmpty()
        updateQuestionImage()
    }

    /**
     * Checks each required field without stopping at the first failure, so every blank one gets
     * its own error. It reads the model rather than the views, and whitespace-only text counts as
     * blank. For example, question "   " plus an empty third wrong answer marks both fields and
     * returns false.
     */
    fun validate(): Boolean {
        var result = true

        if (question(index).question.isBlank()) {
            requireView().findViewById<EditText>(
                    R.id.questionEditText).error = R.string.fillAllFields.localize()
            result = false
        }
        if (question(index).correctAnswer.isBlank()) {
            requireView().findViewById<EditText>(
                    R.id.correctAnswerEditText).error = R.string.fillAllFields.localize()
            result = false
        }
        if (question(index).wrongAnswer1.isBlank()) {
            requireView().findViewById<EditText>(
                    R.id.wrongAnswer1EditText).error = R.string.fillAllFields.localize()
            result = false
        }
        if (question(index).wrongAnswer2.isBlank()) {
            requireView().findViewById<EditText>(
                    R.id.wrongAnswer2EditText).error = R.string.fillAllFields.localize()
            result = false
        }
        if (question(index).wrongAnswer3.isBlank()) {
            requireView().findViewById<EditText>(
                    R.id.wrongAnswer3EditText).error = R.string.fillAllFields.localize()
            result = false
        }

        return result
    }

    private fun updateQuestionImage() {
        // An empty string means no image: the image view is hidden and the add button shown
        // instead.
        if (question(index).image == "") {
            requireView().findViewById<ImageView>(R.id.questionImageView).visibility = View.GONE
            requireView().findViewById<Button>(R.id.addImageButton).visibility = View.VISIBLE

            // Both the drawable and the bitmap are reset so a previously loaded picture does not
            // reappear when the view is shown again.
            requireView().findViewById<ImageView>(R.id.questionImageView).setImageDrawable(null)
            requireView().findViewById<ImageView>(R.id.questionImageView).setImageBitmap(null)
        } else {
            requireView().findViewById<ImageView>(R.id.questionImageView).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.addImageButton).visibility = View.GONE

            // Glide decodes the model's imageBytes asynchronously into the image view, which is
            // made visible first.
            GlideApp.with(this).load(question(index).imageBytes).into(
                    requireView().findViewById(R.id.questionImageView))

            // Unchecking fires the checkbox listener with false, which does nothing, so the
            // freshly loaded image is not cleared.
            requireView().findViewById<CheckBox>(R.id.noImageCheckbox).isChecked = false
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateChars() {
        // Remaining count is cap minus current length, with a null text counted as 0. For example,
        // a 37-character question shows "113/150".
        requireView().findViewById<TextView>(
                R.id.questionCharLimitTextView).text = "${150 - (requireView().findViewById<EditText>(
                R.id.questionEditText).text?.length ?: 0)}/150"
        requireView().findViewById<TextView>(
                R.id.correctAnswerCharLimitTextView).text = "${50 - (requireView().findViewById<EditText>(
                R.id.correctAnswerEditText).text?.length ?: 0)}/50"
        requireView().findViewById<TextView>(
                R.id.wrongAnswer1EditTextCharLimitTextView).text = "${50 - (requireView().findViewById<EditText>(
                R.id.wrongAnswer1EditText).text?.length ?: 0)}/50"
        requireView().findViewById<TextView>(
                R.id.wrongAnswer2EditTextCharLimitTextView).text = "${50 - (requireView().findViewById<EditText>(
                R.id.wrongAnswer2EditText).text?.length ?: 0)}/50"
        requireView().findViewById<TextView>(
                R.id.wrongAnswer3EditTextCharLimitTextView).text = "${50 - (requireView().findViewById<EditText>(
                R.id.wrongAnswer3EditText).text?.length ?: 0)}/50"
        requireView().findViewById<TextView>(
                R.id.explanationCharLimitTextView).text = "${300 - (requireView().findViewById<EditText>(
                R.id.explanationEditText).text?.length ?: 0)}/300"
    }

    /**
     * The request code 2 here must match the branch in onActivityResult, which decodes the picked
     * image.
     */
    private fun showImagePicker() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, 2)
    }

    override fun onClick(view: View?) {
        // Both the image itself (to replace it) and the add button (to pick a first one) open the
        // same flow. Clicks are ignored while no activity is attached.
        if (view?.id == R.id.questionImageView || view?.id == R.id.addImageButton) {
            getLifecycleActivity()?.let {
                when {
                    // Below API 23, permissions are granted at install time, so the picker opens
                    // directly.
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
                        // Pre-Marshmallow
                        showImagePicker()
                    }
                    ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED -> {
                        // Using the fragment's own requestPermissions routes the answer to this
                        // fragment's onRequestPermissionsResult under code 1.
                        requestPermissions(
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            1
                        )
                    }
                    else -> {
                        // Marshmallow ok
                        showImagePicker()
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                // An empty result array (interrupted request) or a denial leaves the screen
                // unchanged, and the user must tap again to be asked anew.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImagePicker()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick arrives as a non-OK result and leaves the current image untouched.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                2 -> {
                    data?.data?.let { uri ->
                        context?.contentResolver?.openInputStream(uri)?.use { it.readBytes() }?.let {
                            // The old image is cleared before the new Base64 text, encoded as a
                            // single line without breaks, is assigned, and updateQuestionImage
                            // then shows it.
                            question(index).clearImage()
                            question(index).image =
                                    Base64.encodeToString(it, Base64.NO_WRAP)
                            updateQuestionImage()
                        }
                    }
                }
            }
        }
    }

    companion object
}
