// Stands in for kotlinx.android.synthetic.main.activity_recover_password (Kotlin Android Extensions): the views of layout
// activity_recover_password as properties of the activity that shows it, each looked up by its id.
package kotlinx.android.synthetic.main.activity_recover_password

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import pt.wm.timetoquiz.R

/**
 * Uncached here, unlike the plugin's properties.
 */
val Activity.emailEditText: EditText get() = findViewById(R.id.emailEditText)
val Activity.recoverPasswordButton: TextView get() = findViewById(R.id.recoverPasswordButton)
val Activity.screenTitleTextView: TextView get() = findViewById(R.id.screenTitleTextView)
val Activity.backButton: View get() = findViewById(R.id.backButton)
