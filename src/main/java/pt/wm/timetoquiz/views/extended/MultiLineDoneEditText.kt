/*
 * An EditText for multi-line input whose keyboard is given a Done action key. It edits the
 * EditorInfo filled by the superclass.
 */
package pt.wm.timetoquiz.views.extended

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.appcompat.widget.AppCompatEditText

class MultiLineDoneEditText : AppCompatEditText {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs)
        var imeOptions = outAttrs.imeOptions and EditorInfo.IME_MASK_ACTION
        // If the action bits overlap DONE's, xor removes exactly those bits and DONE is set: NEXT
        // (5) & 6 is 4, it clears to 0, and becomes 6.
        if (imeOptions and EditorInfo.IME_ACTION_DONE != 0) {
            // clear the existing action
            outAttrs.imeOptions = outAttrs.imeOptions xor imeOptions
            // set the DONE action
            outAttrs.imeOptions = outAttrs.imeOptions or EditorInfo.IME_ACTION_DONE
        }
        imeOptions = outAttrs.imeOptions
        // Removing this flag lets the keyboard show the action key instead of Enter.
        if (imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION != 0) {
            outAttrs.imeOptions = imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION.inv()
        }

        // Super is asked again only if the first call gave no connection.
        return connection ?: super.onCreateInputConnection(outAttrs)
    }
}
