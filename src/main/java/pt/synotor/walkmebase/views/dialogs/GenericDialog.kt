package pt.synotor.walkmebase.views.dialogs

import android.app.Activity
import android.view.View
import android.widget.TextView
import pt.synotor.walkmebase.R

/**
 * A message dialog with an optional title and up to two buttons (1 is the main one, 2 the
 * secondary). Texts and listeners may be set before or after the dialog is shown; a button
 * without text stays hidden. Each listener decides whether the dialog closes.
 */
class GenericDialog(activity: Activity) : BaseDialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {

    private var titleText: String? = null
    private var messageText: String? = null
    /**
     * Index 0 holds button 1, index 1 button 2.
     */
    private val buttonTexts = arrayOfNulls<String>(2)
    private val buttonListeners = arrayOfNulls<(View) -> Unit>(2)

    override fun getLayoutId(): Int = R.layout.popup_generic

    override fun onIsOpen() {}

    override fun onBuildLayout() {
        // Both buttons come to onClick, which picks the listener by view id.
        findViewById<View>(R.id.popupButton1).setOnClickListener(this)
        findViewById<View>(R.id.popupButton2).setOnClickListener(this)
        updateViews()
    }

    fun setTitleText(title: String) {
        titleText = title
        updateViews()
    }

    fun setMessage(message: String) {
        messageText = message
        updateViews()
    }

    /**
     * @param buttonIndex 1 for the main button, 2 for the secondary one.
     */
    fun setTextAndListenerForButton(text: String, listener: (View) -> Unit, buttonIndex: Int): GenericDialog {
        // An index other than 1 or 2 throws ArrayIndexOutOfBoundsException.
        buttonTexts[buttonIndex - 1] = text
        buttonListeners[buttonIndex - 1] = listener
        updateViews()
        return this
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.popupButton1 -> buttonListeners[0]?.invoke(view)
            R.id.popupButton2 -> buttonListeners[1]?.invoke(view)
        }
    }

    override fun onDialogOutAnimationFinished() {
        realCancel()
    }

    override fun viewToFocus(): View? {
        // The title when there is one, else the message, is read first by a screen reader.
        return if (titleText.isNullOrEmpty()) findViewById(R.id.popupMessageTextView) else findViewById(R.id.popupTitleTextView)
    }

    // Views exist once the layout is built; until then the values wait in the fields.
    private fun updateViews() {
        if (rootView == null) return

        findViewById<TextView>(R.id.popupTitleTextView).apply {
            text = titleText ?: ""
            // Hidden when the title is null or empty.
            visibility = if (titleText.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.popupMessageTextView).text = messageText ?: ""

        arrayOf(R.id.popupButton1, R.id.popupButton2).forEachIndexed { index, id ->
            findViewById<TextView>(id).apply {
                text = buttonTexts[index] ?: ""
                // Only a button never given text is hidden; an empty string still shows it.
                visibility = if (buttonTexts[index] == null) View.GONE else View.VISIBLE
            }
        }
    }
}
