/*
 * Error screen with a localized title, message and close button. Pressing close restarts the app
 * into MainActivity through CustomActivityOnCrash, passing the library's current configuration.
 */
package pt.wm.timetoquiz

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import pt.synotor.walkmebase.localize

class CrashActivity : AppCompatActivity() {
    /**
     * Lint's RestrictedApi check is turned off for everything in onCreate.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crash)

        // These texts are set in code through localize, so whatever text the layout holds is
        // replaced.
        findViewById<TextView>(R.id.errorTitleTextView).text = R.string.error.localize()
        findViewById<TextView>(R.id.errorMessageTextView).text = R.string.generalError.localize()
        findViewById<Button>(R.id.closeButton).run {
            text = R.string.close.localize()
            setOnClickListener {
                CustomActivityOnCrash.restartApplicationWithIntent(
                        this@CrashActivity,
                        Intent(this@CrashActivity, MainActivity::class.java),
                        CustomActivityOnCrash.getConfig()
                )
            }
        }
    }
}
