/*
 * Looks up a named string through BaseApp and passes it to localize, forwarding the
 * missingNoBrackets flag.
 */
package pt.synotor.walkmebase.managers.strings

import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.supers.BaseApp

object StringManager {

    fun stringForName(stringName: String, missingNoBrackets: Boolean = false): String {
        val value = BaseApp.stringForName(stringName)
        return value.localize(missingNoBrackets = missingNoBrackets)
    }
}
