package pt.wm.timetoquiz.views.lists.ranking

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ybs.countrypicker.Country

import java.util.Calendar
import java.util.Locale

import pt.synotor.walkmebase.colorForId
import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.extended.LetterImageView
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.RankingActivity
import pt.wm.timetoquiz.api.interfaces.APIRankingItem
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingSimpleUser
import pt.wm.timetoquiz.formatTimeRanking
import pt.wm.timetoquiz.setSelfToView

/**
 * Rows of a ranking: for the weekly list first the time left in the week, a login row while
 * logged out, the top users, then a gap and the users around the player. type is the ranking
 * shown: 0 all time, 1 the week. Taps go to the activity, which must implement
 * OnRankingItemSelected.
 */
class RankingListAdapter(private val activity: Activity, top: List<RankingSimpleUser>?, rest: List<RankingSimpleUser>?, private val type: Int) : RecyclerView.Adapter<RankingListAdapter.ViewHolder>() {

    interface OnRankingItemSelected {
        fun onUserSelected(user: RankingSimpleUser)
        fun onLoginSelected()
    }

    /**
     * A row that is not a user: TIMER is the week countdown, SECTION the login row, EXPAND the gap
     * between the top and the rest, LOAD the row shown when no user was loaded.
     */
    private class RowItem(override val type: APIRankingItem.RANKING_TYPE) : APIRankingItem {
        override var listPosition: Int = 0
        override var section: Int = 0
    }

    private val items = ArrayList<APIRankingItem>()

    init {
        // A quiz ranking has no week, so only the global weekly list shows the countdown.
        if (type == 1 && !RankingActivity.isQuiz) items.add(RowItem(APIRankingItem.RANKING_TYPE.TIMER))
        if (!PreferencesManager.hasLogin()) items.add(RowItem(APIRankingItem.RANKING_TYPE.SECTION))

        // Top users are section 0 and rest users section 1, which tells the two groups apart.
        top?.forEachIndexed { index, user ->
            // Positions missing from the response follow the order of the top list.
            if (user.position == null) user.position = index + 1L
            user.isInRest = false
            user.section = 0
            items.add(user)
        }
        // The EXPAND gap only appears when there are users besides the top, so an empty rest adds
        // no gap.
        if (rest != null && rest.isNotEmpty()) {
            items.add(RowItem(APIRankingItem.RANKING_TYPE.EXPAND))
            rest.forEach { user ->
                user.isInRest = true
                user.section = 1
                items.add(user)
            }
        }
        // With neither list (null or empty) the only user-area row is LOAD.
        if (top.isNullOrEmpty() && rest.isNullOrEmpty()) items.add(RowItem(APIRankingItem.RANKING_TYPE.LOAD))

        // listPosition counts every row, including non-user rows. Example: weekly list, logged
        // out, 3 top users and 2 others gives TIMER 0, SECTION 1, top 2 to 4, EXPAND 5, the others
        // 6 and 7.
        items.forEachIndexed { i, item -> item.listPosition = i }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType is the RANKING_TYPE value from getItemViewType; any other value gets a user
        // row.
        return when (viewType) {
            APIRankingItem.RANKING_TYPE.TIMER.value -> TimerViewHolder(inflater.inflate(R.layout.item_ranking_timer, parent, false))
            APIRankingItem.RANKING_TYPE.SECTION.value -> LoginViewHolder(inflater.inflate(R.layout.item_ranking_login, parent, false))
            APIRankingItem.RANKING_TYPE.EXPAND.value -> GapViewHolder(inflater.inflate(R.layout.item_ranking_expand, parent, false))
            APIRankingItem.RANKING_TYPE.LOAD.value -> EmptyViewHolder(inflater.inflate(R.layout.item_search_no_results, parent, false))
            else -> UserViewHolder(inflater.inflate(R.layout.item_ranking_user, parent, false))
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        when (viewHolder) {
            is UserViewHolder -> viewHolder.update(items[i] as RankingSimpleUser, i)
            is TimerViewHolder -> viewHolder.update()
            else -> {}
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type.value

    inner class UserViewHolder internal constructor(itemLayoutView: View) : ViewHolder(itemLayoutView), View.OnClickListener {
        private var currentUser: RankingSimpleUser? = null
        private val userPositionTextView: TextView = itemLayoutView.findViewById(R.id.userPositionTextView)
        private val podiumPlaceImageView: ImageView = itemLayoutView.findViewById(R.id.podiumPlaceImageView)
        private val userImageView: LetterImageView = itemLayoutView.findViewById(R.id.userImageView)
        private val userFlagImageView: ImageView = itemLayoutView.findViewById(R.id.userFlagImageView)
        private val userNameTextView: TextView = itemLayoutView.findViewById(R.id.userNameTextView)
        private val userPointsTextView: TextView = itemLayoutView.findViewById(R.id.userPointsTextView)

        init {
            itemLayoutView.setOnClickListener(this)
        }

        fun update(user: RankingSimpleUser, i: Int) {
            currentUser = user
            // Rows alternate by list position, counting the timer, login and gap rows too.
            itemView.setBackgroundColor(colorForId(if (i % 2 == 0) R.color.backgroundColor else R.color.alternateRowBackgroundColor))

            // The first three places show their podium image instead of the number.
            val position = user.position ?: 0L
            val podiumImage = when (position) {
                1L -> R.drawable.img_podium_profile_first_big
                2L -> R.drawable.img_podium_profile_second_big
                3L -> R.drawable.img_podium_profile_third_big
                else -> 0
            }
            if (podiumImage != 0) {
                podiumPlaceImageView.setImageResource(podiumImage)
                podiumPlaceImageView.visibility = View.VISIBLE
                userPositionTextView.visibility = View.GONE
            } else {
                podiumPlaceImageView.visibility = View.GONE
                userPositionTextView.visibility = View.VISIBLE
                userPositionTextView.text = formatNumber(position)
            }

            user.setSelfToView(activity, userNameTextView, userPointsTextView, userImageView)

            // A country code the picker does not know leaves the flag empty.
            val country = try {
                user.country?.let { Country.getCountryByISO(it) }
            } catch (e: Exception) {
                null
            }
            if (country != null) {
                userFlagImageView.setImageResource(country.flag)
                userFlagImageView.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the flag's space, so names stay aligned across
                // rows.
                userFlagImageView.visibility = View.INVISIBLE
            }
        }

        override fun onClick(v: View) {
            // A tap does nothing if the activity does not implement OnRankingItemSelected.
            currentUser?.also { (activity as? OnRankingItemSelected)?.onUserSelected(it) }
        }
    }

    inner class TimerViewHolder internal constructor(itemLayoutView: View) : ViewHolder(itemLayoutView), Runnable {
        private val weekTextView: TextView = itemLayoutView.findViewById(R.id.weekTextView)
        private val timerTextView: TextView = itemLayoutView.findViewById(R.id.timerTextView)

        fun update() {
            weekTextView.text = R.string.week.localize()
            // Binding sets the shared flag again, so a bound row restarts ticking even after the
            // screen cleared it.
            timerRunning = true
            // Only one tick is pending per row, however often it is bound.
            itemView.removeCallbacks(this)
            run()
        }

        /**
         * Ticks every second until timerRunning is cleared.
         */
        override fun run() {
            // Stops without posting again, so a cleared flag ends the chain at the next tick.
            if (!timerRunning) return
            timerTextView.text = Utils.formatTimeRanking(millisToWeekEnd())
            itemView.postDelayed(this, 1000)
        }
    }

    inner class LoginViewHolder internal constructor(itemLayoutView: View) : ViewHolder(itemLayoutView), View.OnClickListener {
        init {
            itemLayoutView.findViewById<TextView>(R.id.rankingTitleTextView).text = R.string.login.localize()
            itemLayoutView.findViewById<TextView>(R.id.rankingSubTitleTextView).text = R.string.needLogin.localize()
            itemLayoutView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            MediaUtils.play("click")
            (activity as? OnRankingItemSelected)?.onLoginSelected()
        }
    }

    inner class GapViewHolder internal constructor(itemLayoutView: View) : ViewHolder(itemLayoutView)

    inner class EmptyViewHolder internal constructor(itemLayoutView: View) : ViewHolder(itemLayoutView) {
        init {
            itemLayoutView.findViewById<TextView>(R.id.noResultsTextView).text = R.string.noResults.localize()
        }
    }

    abstract inner class ViewHolder internal constructor(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView)

    companion object {
        /**
         * Shared by all instances: the countdown rows keep ticking while this is set, and the
         * ranking screen clears it when it closes.
         */
        var timerRunning: Boolean = false

        /**
         * Time left until the weekly ranking closes, at the start of next Monday, with the same
         * week rules (FRANCE locale) as the weekly score.
         */
        fun millisToWeekEnd(): Long {
            // Worked example: on a Wednesday at 15:30 this goes back to Monday 00:00 of the same
            // week, adds one week and returns the time until next Monday 00:00, 4 days 8 h 30 min
            // = 376,200,000 ms. The calendar uses the device's default time zone.
            val end = Calendar.getInstance(Locale.FRANCE)
            // FRANCE weeks start on Monday, so a Sunday moves back six days to that week's Monday,
            // and one week later is the next day.
            end.set(Calendar.DAY_OF_WEEK, end.firstDayOfWeek)
            end.set(Calendar.HOUR_OF_DAY, 0)
            end.set(Calendar.MINUTE, 0)
            end.set(Calendar.SECOND, 0)
            end.set(Calendar.MILLISECOND, 0)
            end.add(Calendar.WEEK_OF_YEAR, 1)
            return end.timeInMillis - System.currentTimeMillis()
        }
    }
}
