/*
 * Activity that closes itself as soon as creation finishes, so it never stays on screen;
 * getLayoutId names the main activity layout.
 */
package pt.wm.timetoquiz

import android.annotation.SuppressLint
import android.os.Bundle
import pt.wm.timetoquiz.supers.SuperActivity

class DebugLayoutActivity : SuperActivity() {

    @SuppressLint("RtlHardcoded", "SetTextI18n")
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        finish()
    }

    fun getLayoutId(): Int {
        return R.layout.activity_main
    }
}
