/*
 * Describes one row of a ranking list by its kind, its position in the list and the section it
 * belongs to.
 */
package pt.wm.timetoquiz.api.interfaces

interface APIRankingItem {

    enum class RANKING_TYPE private constructor(val value: Int) {
        SECTION(0), EXPAND(1), TIMER(2), LOAD(3), USER(4);

        companion object {

            /**
             * Returns the number of constants, which is 5 here (values 0 to 4).
             */
            fun getCount(): Int {
                return RANKING_TYPE.values().size
            }
        }
    }

    var listPosition: Int

    val type: RANKING_TYPE

    var section: Int
}
