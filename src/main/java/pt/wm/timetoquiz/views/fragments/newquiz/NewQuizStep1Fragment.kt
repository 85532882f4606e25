/*
 * Drives the first step of the new-quiz flow by editing a private working copy of the given Quiz
 * rather than the Quiz itself. The constructor copies the quiz's fields and settles a category and
 * theme through database fallbacks. buildLayout binds the widgets to that copy, and the category,
 * theme and image pickers update it. Only applyChanges writes the copy back into the original
 * quiz. Picking an image needs two calls to finish, using request code 1 for the storage
 * permission and request code 2 for the picker result.
 */
package pt.wm.timetoquiz.views.fragments.newquiz

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.fragment_new_quiz_step_1.*
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.utils.Utils
import pt.wm.timetoquiz.GlideApp
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.lifecycleActivity
import pt.wm.timetoquiz.managers.db.enums.QuizState
import pt.wm.timetoquiz.managers.db.models.Quiz
import pt.wm.timetoquiz.supers.App.Companion.DB
import pt.wm.timetoquiz.views.dialogs.ChoseCategoryDialog
import pt.wm.timetoquiz.views.dialogs.ChoseThemeDialog

class NewQuizStep1Fragment(private val quiz: Quiz) : SuperNewQuizFragment(quiz), View.OnClickListener {
    override val layoutId: Int
        @LayoutRes
        get() = R.layout.fragment_new_quiz_step_1

    override val nameTag: String
        get() = "newQuizStep1Fragment"

    override val step: Int
        get() = 1

    /**
     * Working copy of the quiz: every widget and dialog writes here, so the original quiz stays
     * untouched until applyChanges copies the values across.
     */
    private var tempQuiz = Quiz()
    /**
     * Guard flag that is true while the code itself sets checkbox states, so the access-type
     * listeners return early instead of feeding back into each other.
     */
    private var appChangeToCheck = false

    init {
        tempQuiz.title = quiz.title
        tempQuiz.state = quiz.state
        tempQuiz.type = quiz.type
        tempQuiz.categoryId = quiz.categoryId
        tempQuiz.category = quiz.category
        tempQuiz.themeId = quiz.themeId
        tempQuiz.theme = quiz.theme
        tempQuiz.numberOfQuestions = quiz.numberOfQuestions
        tempQuiz.gameLimitPerUser = quiz.gameLimitPerUser
        tempQuiz.dateEnd = quiz.dateEnd
        // The map is copied into a new HashMap, so storing a picked image under "image" on
        // tempQuiz does not alter the original quiz's map before applyChanges.
        tempQuiz.renderProperties = HashMap(quiz.renderProperties)

        // Fall back to category 7, and to the category's first theme, when none can be resolved
        if (tempQuiz.categoryId == -1L) {
            tempQuiz.categoryId = 7L
            tempQuiz.category = DB().categoryDao().get(7L)
        } else if (tempQuiz.category == null) {
            tempQuiz.category = DB().categoryDao().get(tempQuiz.categoryId)

        }

        // Runs after the block above, so a stored category id whose row lookup returned null also
        // falls back to category 7.
        if (tempQuiz.category == null) {
            tempQuiz.categoryId = 7L
            tempQuiz.category = DB().categoryDao().get(7L)
        }

        // Themes are resolved only after the category is settled, so themesForCategory uses the
        // final categoryId, and the first theme it returns becomes the default.
        if (tempQuiz.themeId == -1L) {
            tempQuiz.theme = DB().themeDao().themesForCategory(tempQuiz.categoryId)[0]
            tempQuiz.themeId = tempQuiz.theme?.id ?: -1L
        } else if (tempQuiz.theme == null) {
            tempQuiz.theme =
                DB().themeDao().themesForCategory(if (tempQuiz.categoryId == -1L) 7L else tempQuiz.categoryId)[0]
            tempQuiz.themeId = tempQuiz.theme?.id ?: -1L
        }

        // Last fallback for when neither the stored theme nor the category's first theme could be
        // found.
        if (tempQuiz.theme == null) {
            tempQuiz.theme = DB().themeDao().themesForCategory(7L)[0]
            tempQuiz.themeId = tempQuiz.theme?.id ?: -1L
        }
    }

    /**
     * Localizes the labels, attaches the listeners, then fills the widgets from tempQuiz with
     * appChangeToCheck raised, so the initial values do not trigger the access-type logic.
     */
    override fun buildLayout() {
        quizTitleEdittext.hint = localize(R.string.hintQuizTitle)

        quizStateActiveTextView.text = localize(R.string.active)
        quizAccessTypePublicTextView.text = localize(R.string.publicQuiz)
        quizAccessTypePrivateTextView.text = localize(R.string.privateQuiz)
        categoryTitleTextView.text = localize(R.string.category)
        changeCategoryButton.text = localize(R.string.change)
        themeTitleTextView.text = localize(R.string.theme)
        changeThemeButton.text = localize(R.string.change)
        numberOfQuestionsTitleTextView.text = localize(R.string.questions)
        numberOfQuestionsEditText.hint = "7"
        changeNumberOfQuestionsButton.text = localize(R.string.change)
        limitOfAnswersTitleTextView.text = localize(R.string.limitOfAnswers)
        numberOfQuestionsEditText.hint = localize(R.string.none)
        changeLimitOfAnswersButton.text = localize(R.string.change)
        endDateTitleTextView.text = localize(R.string.endDate)
        endDateEditText.hint = localize(R.string.none)
        changeEndDateButton.text = localize(R.string.change)

        quizStateActiveCheckBox.setOnCheckedChangeListener { _, isChecked ->
            tempQuiz.state = if (isChecked) QuizState.ACTIVE.value else QuizState.DRAFT.value
            Utils.closeKeyboard(quizTitleEdittext.windowToken)
        }

        // Public and private are kept mutually exclusive. For example, unchecking public sets the
        // type to "private" and silently checks the private box, because the raised flag makes the
        // private listener return early.
        quizAccessTypePublicCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (appChangeToCheck) return@setOnCheckedChangeListener

            Utils.closeKeyboard(quizTitleEdittext.windowToken)
            tempQuiz.type = if (isChecked) "public" else "private"
            appChangeToCheck = true
            quizAccessTypePrivateCheckBox.isChecked = !isChecked
            appChangeToCheck = false
        }

        quizAccessTypePrivateCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (appChangeToCheck) return@setOnCheckedChangeListener

            Utils.closeKeyboard(quizTitleEdittext.windowToken)
            tempQuiz.type = if (isChecked) "private" else "public"
            appChangeToCheck = true
            quizAccessTypePublicCheckBox.isChecked = !isChecked
            appChangeToCheck = false
        }

        quizTitleEdittext.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The title is stored after each edit, so validate and applyChanges always see the
                // current text without reading the widget.
                tempQuiz.title = editable?.toString() ?: ""
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        quizTitleEdittext.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus -> if (!hasFocus) Utils.closeKeyboard(v.windowToken) }

        quizImageView.setOnClickListener(this)
        changeCategoryButton.setOnClickListener(this)
        changeThemeButton.setOnClickListener(this)

        // Setting the widgets below fires their listeners. The access-type listeners return early
        // while this flag is up, but the state listener and the text watcher still run and write
        // back the same values.
        appChangeToCheck = true

        quizTitleEdittext.setText(tempQuiz.title)
        // The filter is attached after setText, so it caps later typing at 70 characters but
        // leaves an already stored title as it is.
        quizTitleEdittext.filters = arrayOf(InputFilter.LengthFilter(70))
        quizStateActiveCheckBox.isChecked = tempQuiz.state == QuizState.ACTIVE.value
        // Any type other than "private" is shown as public.
        quizAccessTypePublicCheckBox.isChecked = !(tempQuiz.type == "private")
        quizAccessTypePrivateCheckBox.isChecked = tempQuiz.type == "private"

        updateQuizImage()
        updateCategoryThemeDetails()

        appChangeToCheck = false

        questionGameLimitContainer.visibility = View.GONE
        endDateContainer.visibility = View.GONE
    }

    private fun updateQuizImage() {
        // Shows tempQuiz's image, using the placeholder until it loads or when there is none.
        GlideApp.with(this)
            .load(tempQuiz.displayImage())
            .placeholder(R.drawable.img_main_image)
            .into(quizImageView)
    }

    /**
     * Re-reads the category and theme from the database by id instead of using the cached objects
     * on tempQuiz. The fallbacks here (category 7 and its first theme) only affect what is
     * displayed and are not written back to tempQuiz.
     */
    private fun updateCategoryThemeDetails() {
        var category = DB().categoryDao().get(tempQuiz.categoryId)

        if (category == null) {
            category = DB().categoryDao().get(7L)!!
        }

        var theme = DB().themeDao().get(tempQuiz.themeId)

        if (theme == null) {
            theme = DB().themeDao().themesForCategory(category.id)[0]
        }

        categoryEditText.setText(localize(category.name))
        themeEditText.setText(localize(theme.name))

        GlideApp.with(categoryIconImageView.context)
            .load(category.displayImage())
            .placeholder(R.drawable.img_user_default)
            .into(categoryIconImageView)

        GlideApp.with(themeIconImageView.context)
            .load(theme.displayImage())
            .placeholder(R.drawable.img_user_default)
            .into(themeIconImageView)

    }

    private fun showImagePicker() {
        val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        photoPickerIntent.type = "image/*"
        // Request code 2 is the one onActivityResult checks to recognise the picked image.
        startActivityForResult(photoPickerIntent, 2)
    }

    override fun onClick(v: View?) {
        // A null view or any other id falls through the when and does nothing.
        when (v?.id) {

            R.id.quizImageView -> doButtonChangeImage()

            R.id.changeCategoryButton -> doButtonChangeCategory()

            R.id.changeThemeButton -> doButtonChangeTheme()
        }
    }

    private fun doButtonChangeImage() {
        val activity = lifecycleActivity ?: return

        // On Android M and later, a missing read permission is requested with code 1 and the
        // method returns; onRequestPermissionsResult opens the picker once it is granted. Below M,
        // the picker opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
            return
        }

        showImagePicker()
    }

    private fun doButtonChangeCategory() {
        lifecycleActivity?.let {
            // The callback's it is the chosen category id, which shadows the activity. Choosing
            // the same id changes nothing. A new id reloads the category and resets the theme to
            // its first theme, keeping the previous theme when the category or its theme list is
            // null.
            ChoseCategoryDialog(it) {
                if (tempQuiz.categoryId != it) {
                    tempQuiz.categoryId = it
                    tempQuiz.category = DB().categoryDao().get(it)
                    tempQuiz.theme = tempQuiz.category?.getThemes()?.get(0) ?: tempQuiz.theme
                    tempQuiz.themeId = tempQuiz.theme?.id ?: tempQuiz.themeId

                    updateCategoryThemeDetails()
                }
            }.showDialog(it)
        }
    }

    private fun doButtonChangeTheme() {
        // The theme dialog needs the category object to list its themes, so the button does
        // nothing until a category is loaded.
        if (tempQuiz.category == null) return

        lifecycleActivity?.let {
            ChoseThemeDialog(it, tempQuiz.category!!) {
                // Picking the current theme again is ignored; otherwise the theme is reloaded by
                // id and the display refreshed.
                if (tempQuiz.themeId != it) {
                    tempQuiz.themeId = it
                    tempQuiz.theme = DB().themeDao().get(it)
                    updateCategoryThemeDetails()
                }
            }.showDialog(it)
        }
    }

    override fun validate(): Boolean {
        // Both checks set their errors before the method returns, so a blank title and a missing
        // category are flagged together. A title of only spaces counts as blank.
        if (tempQuiz.title.isBlank()) {
            quizTitleEdittext.error = localize(R.string.fillAllFields)
        }

        if (tempQuiz.categoryId == -1L) {
            categoryEditText.error = localize(R.string.fillAllFields)
        }

        return !(tempQuiz.title.isBlank() || tempQuiz.categoryId == -1L)
    }

    override fun applyChanges() {
        // The category is resolved in order: the cached object, then a lookup by id, then category
        // 7. The theme follows the same pattern, falling back to the resolved category's first
        // theme.
        var category = tempQuiz.category
        if (category == null) {
            category = DB().categoryDao().get(tempQuiz.categoryId)
        }

        if (category == null) {
            category = DB().categoryDao().get(7L)!!
        }

        var theme = tempQuiz.theme
        if (theme == null) {
            theme = DB().themeDao().get(tempQuiz.themeId)
        }

        if (theme == null) {
            theme = DB().themeDao().themesForCategory(category.id)[0]
        }

        quiz.title = tempQuiz.title
        quiz.state = tempQuiz.state
        quiz.type = tempQuiz.type
        quiz.categoryId = category.id
        quiz.category = category
        quiz.themeId = theme.id
        quiz.theme = theme
        quiz.numberOfQuestions = tempQuiz.numberOfQuestions
        quiz.gameLimitPerUser = tempQuiz.gameLimitPerUser
        quiz.dateEnd = tempQuiz.dateEnd
        // Only the "image" key is copied back, so any other keys in the original quiz's
        // renderProperties keep their values. A missing image is stored as an empty string.
        quiz.renderProperties["image"] = (tempQuiz.renderProperties["image"] as String?) ?: ""
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first result is checked, since the request at code 1 asks for a single
        // permission.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImagePicker()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick, a different request code or missing data leaves the quiz unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 2 && data != null) {
            data.data?.let {
                val iStream = context?.contentResolver?.openInputStream(it)
                // use closes the stream after the whole image has been read into memory. The bytes
                // are stored as single-line Base64 under "image", and the preview is then reloaded
                // from tempQuiz.
                iStream?.use {
                    val imageBytes = it.readBytes()
                    imageBytes?.let {
                        tempQuiz.renderProperties["image"] = Base64.encodeToString(
                            imageBytes, Base64.NO_WRAP
                        )
                        updateQuizImage()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

    }
}
