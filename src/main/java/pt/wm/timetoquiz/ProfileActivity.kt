/*
 * Shows a quiz player's profile screen: name, picture, gold, overall game and question totals,
 * podium counts and one pie chart per category. Which user is shown, and whether it is the
 * signed-in player, come from the companion's static fields, which are read through nonNullUser.
 * doPostCreateInit inflates the layout and wires listeners. For the player's own profile with a
 * working connection, it also syncs the user and then calls refreshView. refreshView sets the
 * localized labels and ends in updateLoginStatus, which fills in the values and builds the charts.
 * Taps lead to editing, login or logout, or the in-app gold dialog, and a finished purchase
 * refreshes the screen.
 */
package pt.wm.timetoquiz

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry

import kotlinx.android.synthetic.main.activity_profile.*

import kotlin.math.roundToInt

import pt.synotor.walkmebase.drawable
import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.formatPoints
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.startActivity
import pt.synotor.walkmebase.startActivityForResult
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.managers.db.models.User
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.tasks.LogoutTask
import pt.wm.timetoquiz.tasks.SyncUserTask
import pt.wm.timetoquiz.views.dialogs.InAppDialog

class ProfileActivity : SuperActivity(), View.OnClickListener, InAppDialog.InAppDelegate {

    companion object {
        /**
         * These two fields are process-wide statics shared by every instance. A caller should set
         * both before launching the screen, or the values left by the previous profile are used.
         */
        var user: User? = null
        var isSelf = false

        // Chart container view id -> category id
        private val chartContainerIds = mapOf(
            R.id.chart1Container to 1,
            R.id.chart2Container to 2,
            R.id.chart3Container to 3,
            R.id.chart4Container to 4,
            R.id.chart5Container to 5,
            R.id.chart6Container to 6,
            R.id.chart7Container to 8,
            R.id.chart8Container to 7,
            R.id.chart9Container to 9
        )
    }

    /**
     * With no user set and isSelf false, the activity is finished and an empty User is returned so
     * the current pass still has a value. finish only takes effect later, so the refresh code
     * still runs against that blank user. For isSelf, App.user is cached in the companion and
     * returned until something reassigns it, as logout does.
     */
    private val nonNullUser: User
        get() {
            if (Companion.user == null) {
                if (isSelf) {
                    Companion.user = App.user
                } else {
                    finish()
                    return User()
                }
            }
            // This can only throw when App.user is itself null in the self case.
            return Companion.user!!
        }

    val layoutId: Int get() = R.layout.activity_profile

    override fun doPostCreateInit(savedInstanceState: Bundle?) {
        super.doPostCreateInit(savedInstanceState)

        setContentView(layoutId)

        setListeners()

        // Focus goes to the scroll view, and the scroll is posted to run after layout, so the
        // screen opens at the top instead of jumping to a focused child.
        profileScrollView.requestFocus()
        profileScrollView.post { profileScrollView.scrollTo(0, 0) }

        // The sync runs only for the player's own profile and only if the connection test passes.
        // The isRunning check keeps a late callback from refreshing views after the activity has
        // stopped.
        if (isSelf && TestConnection.test()) {
            SyncUserTask.execute({ _, _ ->
                if (isRunning) {
                    refreshView()
                }
            })
        }
    }

    private fun setListeners() {
        backButton.setOnClickListener(this)

        // The edit, user, login and gold controls get listeners only on the player's own profile,
        // so on another player's profile tapping them does nothing.
        if (isSelf) {
            editProfileButton.setOnClickListener(this)
            userContainer.setOnClickListener(this)
            loginButton.setOnClickListener(this)
            goldContainer.setOnClickListener(this)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun refreshView() {
        super.refreshView()

        screenTitleTextView.text = R.string.profile.localize()

        gamesTitleTextView.text = R.string.games.localize()
        totalGamesLabelTextView.text = R.string.totalGames.localize()
        totalPointsLabelTextView.text = R.string.totalPoints.localize()
        bestQuestionLabelTextView.text = R.string.bestQuestion.localize()

        questionsTitleTextView.text = R.string.questions.localize()
        totalQuestionsLabelTextView.text = R.string.totalQuestions.localize()
        correctQuestionsLabelTextView.text = R.string.correctQuestions.localize()
        wrongQuestionLabelTextView.text = R.string.wrongQuestions.localize()

        podiumTitleTextView.text = R.string.podium.localize()

        categoriesTitleTextView.text = R.string.categories.localize()

        backButton.contentDescription = R.string.back.localize()

        // Edit and login are removed from the layout for other players, while the gold container
        // is hidden separately in updateLoginStatus.
        editProfileButton.visibility = if (isSelf) View.VISIBLE else View.GONE
        loginButton.visibility = if (isSelf) View.VISIBLE else View.GONE

        // This runs after the labels are set, so every value and chart is filled on each refresh.
        updateLoginStatus()
    }

    override fun updateLoginStatus() {
        super.updateLoginStatus()

        // The greeting appears only when nobody is logged in, and its trailing space separates it
        // from the user name.
        helloTextView.text = if (PreferencesManager.hasLogin()) "" else "${R.string.hello.localize()} "
        nonNullUser.setSelfToView(this, userNameTextView, pointsTextView, userImageView)

        // The VIP icon goes in the relative end slot, which is right in LTR and left in RTL.
        // Passing null clears an icon left from an earlier refresh.
        userNameTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, null, if (nonNullUser.isVip()) drawable(R.drawable.icn_vip_small) else null, null
        )

        userImageView.setBackgroundResource(R.drawable.background_user_image)

        // For other players the gold container is INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        if (isSelf) {
            goldValueTextView.text = formatNumber(nonNullUser.goldBars)
        } else {
            goldContainer.visibility = View.INVISIBLE
        }

        loginButton.text = (if (PreferencesManager.hasLogin()) R.string.logout else R.string.login).localize()

        totalGamesValueTextView.text = formatNumber(nonNullUser.getStats().games)
        totalPointsValueTextView.text = nonNullUser.getStats().score.formatPoints()
        bestQuestionValueTextView.text = nonNullUser.getStats().bestQuestionScore.formatPoints()

        totalQuestionsValueTextView.text = formatNumber(nonNullUser.getStats().questionTotal)
        correctQuestionsValueTextView.text = formatNumber(nonNullUser.getStats().questionCorrect)
        // The wrong count is derived, not stored: 40 total and 28 correct shows 12.
        wrongQuestionValueTextView.text =
                formatNumber(nonNullUser.getStats().questionTotal - nonNullUser.getStats().questionCorrect)

        podiumFirstPlaceValueTextView.text = formatNumber(nonNullUser.getStats().podiumFirstPlace)
        podiumSecondPlaceValueTextView.text = formatNumber(nonNullUser.getStats().podiumSecondPlace)
        podiumThirdPlaceValueTextView.text = formatNumber(nonNullUser.getStats().podiumThirdPlace)

        updateCharts()
    }

    @SuppressLint("SetTextI18n")
    private fun updateCharts() {
        // The map sends chart7 to category 8 and chart8 to category 7, so changing those entries
        // changes which category fills each slot.
        for ((chartContainerId, catId) in chartContainerIds) {
            val category = App.DB().categoryDao().get(catId.toLong())
            // This stays null when the category is not in the database, which triggers the hiding
            // step at the bottom of the loop.
            var container: ViewGroup? = null

            if (category != null) {
                container = findViewById(chartContainerId)

                val categoryUserStats = nonNullUser.categoryStats(category.id)

                GlideApp.with(this@ProfileActivity)
                    .load(category.displayImage())
                    .placeholder(R.drawable.icn_cat_geography)
                    .into(container.findViewById<ImageView>(R.id.pieChartImageView))
                container.findViewById<View>(R.id.pieChartImageView).contentDescription =
                    category.name.localize()

                container.findViewById<TextView>(R.id.questionsTextView).text =
                    "${R.string.questions.localize()}: ${formatNumber(categoryUserStats.questionTotal)}"

                // The fraction from percentage() is scaled and rounded: 0.456 becomes 45.6, which
                // rounds to 46 and shows "46%".
                container.findViewById<TextView>(R.id.percentageTextView).text =
                    "${(categoryUserStats.percentage() * 100f).roundToInt()}%"

                val chart = container.findViewById<PieChart>(R.id.pieChart)
                chart.setDrawCenterText(false)
                chart.isDrawHoleEnabled = true
                // Hole colour 0 is fully transparent. Hole and transparent circle both at 70 leave
                // a ring 30% of the radius thick, and a rotation of -90 starts the first slice at
                // the top.
                chart.holeColor = 0
                chart.setDrawEntryLabels(false)
                chart.legend.isEnabled = false
                chart.description = null
                chart.setTransparentCircleColor(Color.WHITE)
                chart.holeRadius = 70f
                chart.transparentCircleRadius = 70f
                chart.rotationAngle = -90f
                chart.isRotationEnabled = false
                // Touch, focus and accessibility are turned off on the chart, so the category
                // image's description and the text views carry the information.
                chart.setTouchEnabled(false)
                chart.isFocusable = false
                chart.isFocusableInTouchMode = false
                chart.isFocusableInTouchMode = false
                chart.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)

                val chartDataEntries = ArrayList<PieEntry>()
                // There are two slices, the achieved fraction and the remainder: 0.25 gives 0.25
                // and 0.75. They sum to 1, so the coloured slice covers that share of the ring.
                chartDataEntries.add(PieEntry(categoryUserStats.percentage(), 0))
                chartDataEntries.add(PieEntry(1f - categoryUserStats.percentage(), 1))

                val dataSet = PieDataSet(chartDataEntries, category.name.localize())
                dataSet.sliceSpace = 0f
                // Colours apply in entry order: the category colour for the achieved slice and
                // white for the rest.
                dataSet.setColors(category.renderPropertyInt("background", "colour"), Color.WHITE)
                dataSet.setDrawValues(false)

                val data = PieData(dataSet)
                data.setDrawValues(false)
                chart.setData(data)

                // The chart is redrawn and then animated vertically over 1500 ms with an
                // ease-in-out curve.
                chart.invalidate()

                chart.animateY(1500, Easing.EaseInOutQuad)
            }

            // INVISIBLE keeps the container's place, so the other charts do not shift position.
            if (container == null) {
                (findViewById(chartContainerId) as ViewGroup).visibility = View.INVISIBLE
            }
        }
    }

    override fun onClick(view: View?) {
        // Clicks are ignored when the view is null or interaction is off. Inside, the repeated
        // check is always true, so every handled click plays the sound.
        if (view != null && userInteractionOn) {
            if (userInteractionOn) {
                MediaUtils.play("click")
            }

            when (view.id) {
                R.id.loginButton -> doButtonLogin()
                // The user container and the edit button both lead to the same edit flow.
                R.id.userContainer, R.id.editProfileButton -> doButtonEdit()
                R.id.backButton -> doButtonBack()
                R.id.goldContainer -> doButtonGold()
            }
        }
    }

    private fun doButtonEdit() {
        if (!isSelf) {
            return
        }

        // Without a login, a popup offers login in button slot 1 or close in slot 2, instead of
        // opening the editor. Login hides the popup with true and then starts LoginActivity.
        if (!PreferencesManager.hasLogin()) {
            val loginPopUp = PopUp.show(this)
            loginPopUp.setTitle(R.string.warning.localize())
            loginPopUp.setMessage(R.string.needLogin.localize())
            loginPopUp.setButtonTextAndListener(R.string.login.localize(), {
                loginPopUp.hide(true)
                startActivity(LoginActivity::class.java)
            }, 1)
            loginPopUp.setButtonTextAndListener(R.string.close.localize(), { loginPopUp.hide() }, 2)
            return
        }

        if (!isSelf) {
            return
        }

        // Opens the editor with request code 1.
        startActivityForResult(EditProfileActivity::class.java, 1)
    }

    private fun doButtonLogin() {
        if (!isSelf) {
            return
        }

        // When logged in, logout is confirmed first, and "no" just closes the popup. While
        // PreferencesManager.isSimulating is set, "yes" only closes the popup. Otherwise, after
        // LogoutTask the companion user is replaced by App.user and the screen is refreshed with
        // it.
        if (PreferencesManager.hasLogin()) {
            val logoutPopUp = PopUp.show(this)
            logoutPopUp.setTitle(R.string.logout.localize())
            logoutPopUp.setMessage(R.string.confirmLogout.localize())
            logoutPopUp.setButtonTextAndListener(R.string.yes.localize(), {
                logoutPopUp.hide()

                if (!PreferencesManager.isSimulating) {
                    LogoutTask.execute(this@ProfileActivity) {
                        Companion.user = App.user
                        refreshView()
                    }
                }
            }, 1)
            logoutPopUp.setButtonTextAndListener(R.string.no.localize(), { logoutPopUp.hide() }, 2)
        } else {
            // When not logged in, the login screen opens straight away with no prompt.
            startActivity(LoginActivity::class.java)
        }
    }

    private fun doButtonGold() {
        // This activity passes itself as the InAppDelegate. The overrides below supply this
        // screen's coins image, gold text view and window.
        InAppDialog(this).showDialog(this)
    }

    override fun goldView(): ImageView {
        return findViewById(R.id.coinsImageView)
    }

    override fun goldTextView(): TextView {
        return findViewById(R.id.goldValueTextView)
    }

    override fun animationWindow(): Window {
        return window
    }

    /**
     * Re-runs refreshView so the gold and other values are read again from the user after a
     * purchase.
     */
    override fun onPurchaseComplete() {
        refreshView()
    }
}
