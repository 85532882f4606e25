/*
 * Builds the audience lifeline as an array of vote percentages indexed by answer position and
 * summing to 100. The correct answer's share comes from a band that falls as the level rises, and
 * the whole draw is repeated until no wrong answer holds more than 40.
 */
package pt.wm.timetoquiz.managers

import java.util.Random

import pt.wm.timetoquiz.managers.db.models.Question

object LifelineManager {

    private val randomGenerator = Random()

    fun newAudienceLifeline(question: Question?, level: Int): IntArray {
        if (question == null) return intArrayOf(0, 0, 0, 0)

        val incorrect = question.getAnswers().toMutableList()

        // The result array is sized incorrect.size + 1 and indexed by answer position, so the
        // correct index and every getIndexForAnswer result must lie within the answers list.
        incorrect.removeAt(question.getCorrectAnswerIndex())

        incorrect.shuffle()

        var percentages: IntArray
        var chosenPercentage: Int
        var assignedPercentage: Int
        var adjustedLevel = level

        if (incorrect.size == 0) {
            return intArrayOf(100)
        } else if (incorrect.size == 1) {
            // with only two answers left, shift the level down
            if (adjustedLevel > 2)
                // With two answers left, level 4 becomes 2, so the correct share is 65 to 84 and
                // the other answer takes the rest.
                adjustedLevel -= 2
            else
                adjustedLevel = 1
        }

        val low = when (adjustedLevel) {
            2 -> 65
            3 -> 55
            4 -> 40
            5 -> 30
            else -> 75
        }
        // For example, level 3 gives low 55, so the correct answer gets 55 to 74; with 4 answers
        // and 60 drawn, the first two wrong answers each take 0 to 39 of what remains and the last
        // takes whatever is left.
        val high = low + 20

        do {
            percentages = IntArray(incorrect.size + 1)
            chosenPercentage = randomProbability(low, high, 100)
            percentages[question.getCorrectAnswerIndex()] = chosenPercentage
            assignedPercentage = 100 - chosenPercentage

            for (index in 0 until incorrect.size - 1) {
                chosenPercentage = randomProbability(0, assignedPercentage, 40)
                percentages[question.getIndexForAnswer(incorrect[index])] = chosenPercentage
                assignedPercentage -= chosenPercentage
            }

            percentages[question.getIndexForAnswer(incorrect[incorrect.size - 1])] = assignedPercentage
        } while (assignedPercentage > 40)

        return percentages
    }

    private fun randomProbability(min: Int, max: Int, cap: Int): Int {
        var probability: Int
        do {
            // nextInt(max - min) + min yields min to max - 1; values above cap are drawn again.
            probability = randomGenerator.nextInt(max - min) + min
        } while (probability > cap)
        return probability
    }
}
