/*
 * Home screen that routes every menu button through one click handler, shows the current user's
 * name, points, picture, VIP badge and gold-for-video count, and opens the other screens. On
 * create it renders the user state and, if launched with an "intent_quiz_code" extra, forwards
 * that code to QuizDetailsActivity once. Each resume may show a promo and checks the user's report
 * count, caching a positive answer in a companion flag shared by all instances. When offline it
 * registers a connectivity observer that retries the check. Ad-removal and purchase callbacks from
 * the dialogs redraw the screen.
 */
package pt.wm.timetoquiz

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.synotor.wmads.WMAdManager

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pt.synotor.walkmebase.drawable
import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.startActivity
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.utils.AccessibilityEventChecker
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.api.apis.UserAPI
import pt.wm.timetoquiz.managers.PromoPopUpManager
import pt.wm.timetoquiz.managers.gold.GoldManager
import pt.wm.timetoquiz.managers.network.WMConnectivityManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity
import pt.wm.timetoquiz.views.dialogs.InAppDialog
import pt.wm.timetoquiz.views.dialogs.RemoveAdsDialog

class MainActivity: SuperActivity(), View.OnClickListener,
    RemoveAdsDialog.RemoveAdsDelegate, InAppDialog.InAppDelegate {

    protected fun getLayoutId() = R.layout.activity_main

    companion object {
        /**
         * Shared by every instance; once true, checkNotifications skips the network call and only
         * draws the badge on myQuizButton.
         */
        var hasNotifications = false
    }

    /**
     * Handed to PromoPopUpManager on each resume and overwritten by its callback, so the manager
     * knows whether a promo was already shown during this activity's life.
     */
    private var didShowAPromo = false

    @SuppressLint("SetTextI18n")
    override fun doPostCreateInit(savedInstanceState: Bundle?) {
        super.doPostCreateInit(savedInstanceState)
        setContentView(getLayoutId())
        setListeners()
        updateLoginStatus()
        AccessibilityEventChecker.focusOnView(userContainer)

        // The code is read with -1 as the default. The QuizDetailsActivity statics are cleared
        // first so that no earlier quiz or edit mode carries over.
        if (intent.hasExtra("intent_quiz_code")) {
            QuizDetailsActivity.edit = false
            QuizDetailsActivity.quiz = null
            val intent =
                Intent(
                    this, QuizDetailsActivity::class.java
                ).putExtra(
                    "intent_quiz_code",
                    intent.getLongExtra(
                        "intent_quiz_code", -1
                    )
                )
            startActivity(intent)
            // getIntent() is needed here because the local intent shadows the property. Removing
            // the extra keeps a later init on the same intent, such as after recreation, from
            // opening the quiz again.
            getIntent().removeExtra("intent_quiz_code")
        }
    }

    override fun doPostResumeInit() {
        super.doPostResumeInit()
        PromoPopUpManager.checkIfShouldShow(this, didShowAPromo, {
            didShowAPromo = it
        })
        checkNotifications()
    }

    override fun onAccessibilityReady() {
        AccessibilityEventChecker.focusOnView(playButton)
    }

    private fun setListeners() {
        playButton.setOnClickListener(this)
        loginButton.setOnClickListener(this)

        settingsButton.setOnClickListener(this)
        profileButton.setOnClickListener(this)
        userContainer.setOnClickListener(this)

        rankingButton.setOnClickListener(this)
        myQuizButton.setOnClickListener(this)

        storeButton.setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    override fun refreshView() {
        super.refreshView()
        playButton.text = R.string.play.localize()
        myQuizButton.text = R.string.myQuizzes.localize()
        rankingButton.text = R.string.ranking.localize()
        loginButton.text = R.string.login.localize()

        profileButton.contentDescription = R.string.profile.localize()
        settingsButton.contentDescription = R.string.settings.localize()
        storeButton.contentDescription = R.string.store.localize()

        updateLoginStatus()
    }

    @SuppressLint("SetTextI18n")
    override fun updateLoginStatus() {
        super.updateLoginStatus()
        // Logged-in users get no greeting. Others get "Hello" plus a trailing space, which sits in
        // front of the name.
        helloTextView.text = if (PreferencesManager.hasLogin()) "" else "${R.string.hello.localize()} "
        userNameTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, null,
            if (App.user.isVip()) R.drawable.icn_vip_small.drawable() else null,
            null
        )

        App.user.setSelfToView(
            this,
            userNameTextView,
            pointsTextView,
            userImageView
        )
        userImageView.setBackgroundResource(R.drawable.background_user_image)

        // This hides the button once logged in, and doButtonLogin guards the same case again.
        loginButton.visibility = if (!PreferencesManager.hasLogin()) View.VISIBLE else View.GONE

        // For example, a count of 3 shows "3", while 0 makes the badge INVISIBLE rather than GONE,
        // so the layout keeps its space.
        val goldCount = GoldManager.goldForVideoCount()
        with(notificationVideosAvailableTextView) {
            text = goldCount.formatNumber()
            visibility =
                if (goldCount == 0)
                    View.INVISIBLE
                else
                    View.VISIBLE
        }
    }

    /**
     * If the flag is already true, the whole block is skipped. When offline, it registers an
     * observer keyed on myQuizButton and returns without drawing. When online, it drops that
     * observer and fetches the count on the IO dispatcher, updating the flag and badge on Main.
     * Meanwhile, the code below draws the current flag at once, which leaves no icon until the
     * fetch ends.
     */
    private fun checkNotifications() {
        if(!hasNotifications) {
            if(!TestConnection.test()) {
                // Retry once the connection comes back
                WMConnectivityManager.addObserver(myQuizButton) { checkNotifications() }
                return
            } else {
                WMConnectivityManager.removeObserver(myQuizButton)
                GlobalScope.launch(Dispatchers.IO) {
                    val count = UserAPI.api().reportCount(App.user.id)
                    hasNotifications = count > 0
                    withContext(Dispatchers.Main) {
                        myQuizButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null, null,
                            if (hasNotifications) R.drawable.icn_notifications_circle.drawable() else null,
                            null
                        )
                    }
                }
            }
        }
        myQuizButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, null,
            if (hasNotifications) R.drawable.icn_notifications_circle.drawable() else null,
            null
        )
    }

    /**
     * The click sound depends on userInteractionOn, but dispatch happens regardless. A null view
     * matches no branch.
     */
    override fun onClick(view: View?) {
        if(userInteractionOn)
            MediaUtils.play("click")
        when(view?.id) {
            R.id.playButton -> doButtonPlay()
            R.id.myQuizButton -> doButtonMyQuizzes()
            R.id.settingsButton -> doButtonSettings()
            R.id.profileButton,
            R.id.userContainer -> doButtonProfile()
            R.id.rankingButton -> doButtonRanking()
            R.id.storeButton -> doButtonStore()
            R.id.loginButton -> doButtonLogin()
        }
    }

    private fun doButtonPlay() {
        startActivity(SelectQuizActivity::class.java)
    }

    private fun doButtonMyQuizzes() {
        if(!PreferencesManager.hasLogin()) {
            // This is a two-button pop-up. The login button hides it with true and then opens
            // LoginActivity, while close just hides it. In both cases MyQuizzesActivity is not
            // started.
            val up = PopUp.show(this)
            up.title = R.string.warning.localize()
            up.message = R.string.needLogin.localize()
            up.setButtonTextAndListener(
                R.string.login.localize(),
                {
                    up.hide(true)
                    startActivity(LoginActivity::class.java)
                }
                , 1
            )
            up.setButtonTextAndListener(
                R.string.close.localize(),
                {
                    up.hide()
                }
                , 2
            )
            return
        }
        startActivity(MyQuizzesActivity::class.java)
    }

    private fun doButtonProfile() {
        // These statics make ProfileActivity show the signed-in user instead of a previously
        // selected one.
        ProfileActivity.isSelf = true
        ProfileActivity.user = null
        startActivity(ProfileActivity::class.java)
    }

    private fun doButtonRanking() {
        startActivity(RankingActivity::class.java)
    }

    private fun doButtonStore() {
        startActivity(StoreActivity::class.java)
    }

    private fun doButtonLogin() {
        if(!PreferencesManager.hasLogin()) {
            startActivity(LoginActivity::class.java)
        }
    }

    /**
     * Marks the user premium locally, pushes it through update(), tells the ad manager, then
     * redraws so labels and badges reflect the change.
     */
    override fun onAdsRemoved() {
        App.user.premium = "yes"
        App.user.update()
        WMAdManager.setPremium(true)
        refreshView()
    }

    /**
     * These are InAppDelegate hooks. The user's picture is the target view, no text view is
     * supplied, and the activity window hosts the animation.
     */
    override fun goldView(): ImageView = userImageView
    override fun goldTextView(): TextView? = null
    override fun animationWindow(): Window = window
    override fun onPurchaseComplete() {
        refreshView()
    }
}
