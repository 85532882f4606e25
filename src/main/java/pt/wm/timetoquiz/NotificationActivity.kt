/*
 * Opened from a link, this activity parses a quiz id from the path and finishes at once. If other
 * activities already sit below it in the task and an id was parsed, it broadcasts to close running
 * quizzes, selects the quiz and opens QuizDetailsActivity. Otherwise it starts SplashActivity with
 * the id, which may be -1.
 */
package pt.wm.timetoquiz

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import pt.synotor.walkmebase.managers.PreferencesManager

class NotificationActivity: AppCompatActivity() {

    companion object

    private var quizId = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.data?.let { uri ->
            try {
                uri.pathSegments.let { segments ->
                    if (segments.size >= 2) {
                        // For example, the segments [quiz, 123, share] give 123. With fewer than
                        // two segments, or a non-numeric one, quizId stays -1.
                        val code = segments[segments.size - 2]
                        quizId = code.toLong()
                    }
                }
            }catch (e: Exception) {}
        }

        finishAndResumeApp()
    }

    private fun finishAndResumeApp() {
        if(!isTaskRoot && quizId != -1L) {
            sendBroadcast(Intent("kill_code_running_quizzes_pt.wm.timetoquiz"))
            PreferencesManager.setSelectedQuiz(quizId)
            QuizDetailsActivity.edit = false
            QuizDetailsActivity.quiz = null
            QuizDetailsActivity.reload = true
            startActivity(
                Intent(this, QuizDetailsActivity::class.java
            ).putExtra("intent_quiz_code", quizId))
        } else {
            startActivity(Intent(this, SplashActivity::class.java).putExtra("intent_quiz_code", quizId))
        }
        finish()
    }
}
