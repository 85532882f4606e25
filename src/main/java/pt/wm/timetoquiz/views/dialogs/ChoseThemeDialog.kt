/*
 * Shows a modal grid of quiz themes, optionally headed by a category banner, and reports the
 * tapped theme's id to a callback after the dialog animates out. The inner adapter loads the
 * themes once, from the given category or from the whole theme table when there is none. Each
 * row's holder remembers its theme, so a tap can record its id and cancel the dialog. The
 * exit-animation hook then passes the stored id, or -1 if none was tapped, to the callback before
 * closing for real.
 */
package pt.wm.timetoquiz.views.dialogs

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import pt.synotor.walkmebase.colorForId
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.views.dialogs.BaseDialog
import pt.wm.timetoquiz.GlideApp
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.managers.db.models.Category
import pt.wm.timetoquiz.managers.db.models.Theme
import pt.wm.timetoquiz.supers.App

class ChoseThemeDialog(
        private val activity: Activity,
        private val category: Category?,
        private val callback: (Long) -> Unit
) : BaseDialog(activity,
        R.style.modalDialogStyleMatchParent) {

    companion object

    private var selectedTheme: Long = -1

    override fun onIsOpen() {
    }

    override fun onBuildLayout() {
        super.onBuildLayout()
        findViewById<TextView>(R.id.selectThemeTitleTextView).text = R.string.chooseTheme.localize()

        findViewById<ImageView>(R.id.closeButton).contentDescription = R.string.close.localize()

        findViewById<ImageView>(R.id.closeButton).setOnClickListener(this)

        category?.let {
            // The category renders a background from the row's existing background, and the result
            // replaces it.
            findViewById<TableRow>(R.id.categoryTitleContainer).background = it.renderBackground(findViewById<TableRow>(R.id.categoryTitleContainer).background)
            findViewById<TextView>(R.id.categoryTitleTextView).text = it.name.localize()
            GlideApp.with(activity).load(it.displayImage()).placeholder(R.drawable.icn_cat_general_knowledge).into(findViewById<ImageView>(R.id.categoryImageView))

        }

        // Without a category there is no banner to fill, so the header row is hidden entirely.
        if (category == null)
            findViewById<TableRow>(R.id.categoryTitleContainer).visibility = View.GONE

        findViewById<RecyclerView>(R.id.themesGridView).adapter = ThemeAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.popup_select_theme
    }

    override fun onDialogOutAnimationFinished() {
        super.onDialogOutAnimationFinished()
        // If the callback throws, the exception is printed and realCancel() is skipped.
        try {
            callback(selectedTheme)
            realCancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onClick(view: View) {
        super.onClick(view)
        // Only the close button is handled here; theme taps arrive through each row holder's own
        // listener instead.
        when (view.id) {
            R.id.closeButton -> {
                cancel()
                return
            }
        }
    }

    private fun doButtonChoseTheme(selectedTheme: Long) {
        this.selectedTheme = selectedTheme
        cancel()
    }

    inner class ThemeAdapter : RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder>() {

        private val themes = ArrayList<Theme>()

        init {
            // Themes are read once when the adapter is built and sorted by their localized name,
            // so the on-screen order follows the current language rather than the stored name.
            themes.addAll((category?.getThemes() ?: App.DB().themeDao().getAll()).sortedBy { it.name.localize() })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
            return ThemeViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_theme, parent, false))
        }

        override fun onBindViewHolder(viewHolder: ThemeViewHolder, position: Int) {
            viewHolder.update(themes[position], position)

        }

        override fun getItemCount(): Int {
            return themes.size
        }

        inner class ThemeViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView), View.OnClickListener {

            /**
             * Set on every bind and null only before the first bind, in which case a tap does
             * nothing.
             */
            private var currentTheme: Theme? = null
            private val themeContainer: ViewGroup = itemLayoutView.findViewById(R.id.themeContainer)
            private val themeImageView: ImageView = itemLayoutView.findViewById(R.id.themeImageView)
            private val themeTitleTextView: TextView = itemLayoutView.findViewById(R.id.themeTitleTextView)

            init {
                itemLayoutView.setOnClickListener(this)
            }

            override fun onClick(view: View) {
                currentTheme?.let {
                    doButtonChoseTheme(it.id)
                }
            }

            fun update(item: Theme, position: Int) {
                currentTheme = item
                // Alternating row colors: even positions such as 0 and 2 get the row color, and
                // odd positions such as 1 get the alternate.
                themeContainer.setBackgroundColor(colorForId(if (position % 2 == 0) R.color.rowBackgroundColor else R.color.alternateRowBackgroundColor))
                themeTitleTextView.text = item.name.localize()
                GlideApp.with(activity).load(item.displayImage()).placeholder(R.drawable.icn_filter).into(themeImageView)
            }

        }

    }

}
