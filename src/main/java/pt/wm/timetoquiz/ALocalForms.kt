package pt.wm.timetoquiz

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.utils.Utils
import pt.wm.timetoquiz.managers.LocalPreferencesManager

// Function and top-level forms of the extensions in ALocalExtensions.kt, for callers written in
// those shapes. They live in their own file because each compiles to the same JVM signature as the
// extension it forwards to.

fun Utils.getDisplayDensity() : String = Utils.displayDensity

/**
 * Reads PreferencesManager.isSimulating directly, not through the receiver.
 */
fun PreferencesManager.isSimulating() : Boolean = PreferencesManager.isSimulating

/**
 * The extension above compiles to a static isSimulating(PreferencesManager), so this function
 * needs its own JVM name to avoid the clash.
 */
@JvmName("isSimulatingOf")
fun isSimulating(preferencesManager : PreferencesManager) : Boolean = preferencesManager.isSimulating

fun setSimulating(preferencesManager : PreferencesManager, simulating : Boolean) = preferencesManager.setSimulating(simulating)

/**
 * The level saved before a game, read back from the same key LocalPreferencesManager writes; 0 when
 * none was saved.
 */
var PreferencesManager.previousLevel : Long
    get() = PreferencesManager.getSavedValueLongNoEnc("user_prefs_settings_game_previous_level", 0L)
    set(previousLevel) = LocalPreferencesManager.setPreviousLevel(previousLevel)

fun displayDateOnly(time : Long) : String = time.displayDateOnly()

/** The activity a fragment is attached to, under the names the fragments read it by. */
val Fragment.lifecycleActivity : FragmentActivity? get() = activity

/**
 * The getter of the property above is already getLifecycleActivity(Fragment) on the JVM, so this
 * function needs its own name.
 */
@JvmName("lifecycleActivityOf")
fun Fragment.getLifecycleActivity() : FragmentActivity? = activity
