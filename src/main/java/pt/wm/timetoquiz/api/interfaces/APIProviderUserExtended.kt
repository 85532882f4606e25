package pt.wm.timetoquiz.api.interfaces

import pt.wm.timetoquiz.api.models.IGame
import pt.wm.timetoquiz.api.models.IHistory
import pt.wm.timetoquiz.api.models.IOrder

/**
 * Adds the user's lists and extra info; none of them is null.
 */
interface APIProviderUserExtended : APIProviderUser {

    val history: List<IHistory>

    val games: List<IGame>

    val orders: List<IOrder>

    val achievements: List<Int>

    val extraInfo: String
}
