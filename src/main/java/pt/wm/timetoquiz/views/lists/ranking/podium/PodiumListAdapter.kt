package pt.wm.timetoquiz.views.lists.ranking.podium

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import pt.synotor.walkmebase.colorForId
import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.extended.LetterImageView
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.api.interfaces.APIRankingItem
import pt.wm.timetoquiz.api.nodes.user.podium.PodiumItem
import pt.wm.timetoquiz.api.nodes.user.ranking.RankingSimpleUser
import pt.wm.timetoquiz.formatTimeRanking
import pt.wm.timetoquiz.setSelfToView
import pt.wm.timetoquiz.views.lists.ranking.RankingListAdapter

/**
 * Rows of the weekly podium tab: the time left until this week's podium is decided, a login row
 * while logged out, then one row per past week with its first three places and their gold. Taps go
 * to the activity, which must implement RankingListAdapter.OnRankingItemSelected.
 */
class PodiumListAdapter(private val activity: Activity, private val podiums: List<PodiumItem>?) : RecyclerView.Adapter<PodiumListAdapter.ViewHolder>() {

    /**
     * A row that is not a podium: TIMER is the week countdown, SECTION the login row, LOAD the row
     * shown when there is no podium yet.
     */
    private class RowItem(override val type: APIRankingItem.RANKING_TYPE) : APIRankingItem {
        override var listPosition: Int = 0
        override var section: Int = 0
    }

    private val items = ArrayList<APIRankingItem>()

    init {
        buildItems()
    }

    private fun buildItems() {
        // Cleared first so updateLogin rebuilds the rows instead of appending a second set.
        items.clear()
        // Unlike the ranking list, the podium tab always starts with the countdown, with or
        // without login.
        items.add(RowItem(APIRankingItem.RANKING_TYPE.TIMER))
        if (!PreferencesManager.hasLogin()) items.add(RowItem(APIRankingItem.RANKING_TYPE.SECTION))
        podiums?.forEach { items.add(it) }
        // A null or empty podium list adds the LOAD row after the timer and login rows.
        if (podiums.isNullOrEmpty()) items.add(RowItem(APIRankingItem.RANKING_TYPE.LOAD))

        // Positions are renumbered on every rebuild, since dropping the login row shifts every
        // later row up by one.
        items.forEachIndexed { i, item -> item.listPosition = i }
    }

    /**
     * Called after a login or sign-up while the podium is shown: the login row goes away.
     */
    fun updateLogin() {
        // Reads hasLogin again, so after a login the SECTION row is left out.
        buildItems()
        // A full refresh, because the row count and every position after the login row change.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            APIRankingItem.RANKING_TYPE.TIMER.value -> TimerViewHolder(inflater.inflate(R.layout.item_ranking_timer, parent, false))
            APIRankingItem.RANKING_TYPE.SECTION.value -> LoginViewHolder(inflater.inflate(R.layout.item_ranking_login, parent, false))
            APIRankingItem.RANKING_TYPE.LOAD.value -> EmptyViewHolder(inflater.inflate(R.layout.item_search_no_results, parent, false))
            else -> PodiumViewHolder(inflater.inflate(R.layout.item_ranking_podium, parent, false))
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        when (viewHolder) {
            is PodiumViewHolder -> viewHolder.update(items[i] as PodiumItem, i)
            is TimerViewHolder -> viewHolder.update()
            else -> {}
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type.value

    inner class PodiumViewHolder internal constructor(itemLayoutView: View) : ViewHolder(itemLayoutView) {
        private val weekTextView: TextView = itemLayoutView.findViewById(R.id.weekTextView)

        /**
         * Image, name and points views of the first, second and third place, with the gold each
         * place was awarded (the same 300, 150 and 75 as the podium award).
         */
        private val places = listOf(
            PlaceViews(itemLayoutView, R.id.firstPlaceUserImageView, R.id.firstPlaceUserNameTextView, R.id.firstPlaceUserPointsTextView, R.id.firstPlaceGoldValueTextView, 300L),
            PlaceViews(itemLayoutView, R.id.secondPlaceUserImageView, R.id.secondPlaceUserNameTextView, R.id.secondPlaceUserPointsTextView, R.id.secondPlaceGoldValueTextView, 150L),
            PlaceViews(itemLayoutView, R.id.thirdPlaceUserImageView, R.id.thirdPlaceUserNameTextView, R.id.thirdPlaceUserPointsTextView, R.id.thirdPlaceGoldValueTextView, 75L)
        )

        @SuppressLint("SetTextI18n")
        fun update(podium: PodiumItem, i: Int) {
            itemView.setBackgroundColor(colorForId(if (i % 2 == 0) R.color.backgroundColor else R.color.alternateRowBackgroundColor))

            // A podium without a number shows as week 0.
            weekTextView.text = R.string.week.localize() + " " + formatNumber(podium.number ?: 0L)

            // places is in first, second, third order, matching the three calls.
            places[0].update(podium.firstPlace)
            places[1].update(podium.secondPlace)
            places[2].update(podium.thirdPlace)
        }
    }

    /**
     * Only the place's image takes taps; the name and points views do not.
     */
    inner class PlaceViews(itemLayoutView: View, imageId: Int, nameId: Int, pointsId: Int, goldId: Int, private val gold: Long) : View.OnClickListener {
        private val imageView: LetterImageView = itemLayoutView.findViewById(imageId)
        private val nameTextView: TextView = itemLayoutView.findViewById(nameId)
        private val pointsTextView: TextView = itemLayoutView.findViewById(pointsId)
        private val goldTextView: TextView = itemLayoutView.findViewById(goldId)
        private var user: RankingSimpleUser? = null

        init {
            imageView.setOnClickListener(this)
        }

        /**
         * A place nobody took is shown empty.
         */
        fun update(placeUser: RankingSimpleUser?) {
            user = placeUser
            // The gold amount shows even when nobody took the place.
            goldTextView.text = formatNumber(gold)
            if (placeUser != null) {
                placeUser.setSelfToView(activity, nameTextView, pointsTextView, imageView)
                imageView.visibility = View.VISIBLE
            } else {
                // With user null and the image invisible, a tap on this place does nothing.
                nameTextView.text = "-"
                pointsTextView.text = ""
                imageView.visibility = View.INVISIBLE
            }
        }

        override fun onClick(v: View) {
            user?.also { (activity as? RankingListAdapter.OnRankingItemSelected)?.onUserSelected(it) }
        }
    }

    inner class TimerViewHolder internal constructor(itemLayoutView: View) : ViewHolder(itemLayoutView), Runnable {
        private val weekTextView: TextView = itemLayoutView.findViewById(R.id.weekTextView)
        private val timerTextView: TextView = itemLayoutView.findViewById(R.id.timerTextView)

        fun update() {
            weekTextView.text = R.string.podium.localize()
            // This is PodiumListAdapter's own flag, separate from RankingListAdapter.timerRunning;
            // clearing one does not stop the other's countdown.
            timerRunning = true
            // Only one tick is pending per row, however often it is bound.
            itemView.removeCallbacks(this)
            run()
        }

        /**
         * Ticks every second until timerRunning is cleared.
         */
        override fun run() {
            if (!timerRunning) return
            // Counts down to the same Monday 00:00 as the weekly ranking.
            timerTextView.text = Utils.formatTimeRanking(RankingListAdapter.millisToWeekEnd())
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
            (activity as? RankingListAdapter.OnRankingItemSelected)?.onLoginSelected()
        }
    }

    inner class EmptyViewHolder internal constructor(itemLayoutView: View) : ViewHolder(itemLayoutView) {
        init {
            itemLayoutView.findViewById<TextView>(R.id.noResultsTextView).text = R.string.noResults.localize()
        }
    }

    abstract inner class ViewHolder internal constructor(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView)

    companion object {
        /**
         * Shared by all instances: the countdown row keeps ticking while this is set, and the
         * ranking screen clears it when it closes.
         */
        var timerRunning: Boolean = false
    }
}
