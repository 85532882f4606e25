/*
 * Extends the provider with question data: the current list of ratings and a lookup of a question
 * by its id.
 */
package pt.wm.timetoquiz.api.interfaces

import pt.wm.timetoquiz.api.models.IQuestionAPI
import pt.wm.timetoquiz.api.models.IQuestionRating

interface APIProviderQuestions : APIProvider {

    fun questionRatings(): List<IQuestionRating>

    fun getQuestion(questionId: Long): IQuestionAPI
}
