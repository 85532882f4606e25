/*
 * Unit checks on APIQuestionChange.buildUpdate and CreateQuizActivity.convertQuestionsToAPI, using
 * Question objects built directly; no server is started. convertQuestionsToAPI reads the static
 * isCreate, so each test that calls it sets that flag first.
 */
package pt.wm.timetoquiz.making

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.wm.timetoquiz.CreateQuizActivity
import pt.wm.timetoquiz.api.nodes.quiz.create.APIQuestionChange
import pt.wm.timetoquiz.managers.db.models.Question

/** What a saved quiz or a fixed question sends: the question changes of create-quiz, edit-quiz and edit-question. */
@RunWith(RobolectricTestRunner::class)
class QuestionChangeTest {

    /**
     * Builds a complete question with every answer filled, so a test blanks single fields to make
     * it incomplete.
     */
    private fun question(id: Long, text: String, position: Long = 0) = Question().apply {
        this.id = id
        this.position = position
        question = text
        correctAnswer = "right"
        wrongAnswer1 = "wrong 1"
        wrongAnswer2 = "wrong 2"
        wrongAnswer3 = "wrong 3"
    }

    @Test
    fun anUpdateCarriesOnlyTheChangedFieldsOfTheOldQuestion() {
        val old = question(5, "Which river?", position = 2)
        // fixed differs from old in position (0 against 2), wrongAnswer2 and explanation.
        val fixed = question(5, "Which river?").apply { wrongAnswer2 = "Danube"; explanation = "It is long" }

        val change = APIQuestionChange.buildUpdate(old, fixed)

        // The update keeps id 5 and takes index 2 from the old question's position, although fixed
        // has position 0. It carries only the changed wrongAnswer2 and explanation, and every
        // unchanged field stays null.
        assertEquals(listOf<Any?>("update", 5L, 2L, "Danube", "It is long"),
            listOf(change.type, change.questionId, change.index, change.wrongAnswer2, change.explanation))
        assertEquals(listOf(null, null, null, null, null),
            listOf(change.question, change.correctAnswer, change.wrongAnswer1, change.wrongAnswer3, change.image))
        assertTrue(change.hasChanges)
    }

    @Test
    fun onlyAChangedExistingQuestionHasChanges() {
        // Identical old and new questions give no changes, and neither does a change built from a
        // question text alone.
        assertFalse(APIQuestionChange.buildUpdate(question(5, "Which river?"), question(5, "Which river?")).hasChanges)
        assertFalse(APIQuestionChange(question = "A new question").hasChanges)
    }

    @Test
    fun aNewQuizSendsItsFirstSevenQuestionsAndOnlyCompleteOnesAfter() {
        CreateQuizActivity.isCreate = true
        val questions = (0L until 10L).map { question(0, "Question $it") }
        // Question 2 lacks a wrong answer, question 8 lacks its correct answer, and question 9 is
        // wholly empty.
        questions[2].wrongAnswer3 = ""
        questions[8].correctAnswer = ""
        questions[9].apply { question = ""; correctAnswer = ""; wrongAnswer1 = ""; wrongAnswer2 = ""; wrongAnswer3 = "" }

        val sent = CreateQuizActivity.convertQuestionsToAPI(questions)

        // Indices 0 to 7 are sent: the first seven, including the incomplete question 2, plus the
        // complete question 7. Questions 8 and 9 are incomplete and past the seventh, so both are
        // left out.
        assertEquals(listOf(0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L), sent.map { it.index })
        assertEquals(sent.map { it.index }, sent.map { it.position })
        assertEquals(listOf("new", "Question 7", "right"), listOf(sent[7].type, sent[7].question, sent[7].correctAnswer))
        assertEquals(listOf("right", "wrong 1", "wrong 2", "wrong 3"), sent[0].answers)
    }

    @Test
    fun anEditedQuizSendsAnUpdatePerQuestionAndItsAddedQuestionsAsNew() {
        CreateQuizActivity.isCreate = false
        val old = listOf(question(11, "First?", 0), question(12, "Second?", 1))
        val edited = listOf(question(11, "First, fixed?", 0), question(12, "Second?", 1), question(0, "Third?"))

        val sent = CreateQuizActivity.convertQuestionsToAPI(edited, old)

        // Questions that have an id are sent as updates carrying that id; the one with id 0 goes
        // as new, with no questionId.
        assertEquals(listOf(11L, 12L, null), sent.map { it.questionId })
        assertEquals(listOf("First, fixed?", null, "Third?"), sent.map { it.question })
        assertEquals(listOf("update", "update", "new"), sent.map { it.type })
        // Only the first update has a change; the new question reports false as well, as in
        // onlyAChangedExistingQuestionHasChanges.
        assertEquals(listOf(true, false, false), sent.map { it.hasChanges })
    }
}
