/*
 * Stores a quiz category as a Room row whose look comes from a string map of render properties.
 * Themes are fetched from the theme DAO on first request and then kept on the instance. Render
 * properties become colour ints, drawable ids, decoded image bytes or an image string, and the
 * colours are painted onto the layers of a background drawable.
 */
package pt.wm.timetoquiz.managers.db.models

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.Base64

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import pt.synotor.walkmebase.drawableId
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.supers.App

@Entity(tableName = "category")
class Category {

    @PrimaryKey
    var id: Long = 0
    var name: String = ""
    var renderProperties: HashMap<String, String> = HashMap()

    /**
     * Room ignores this field, so the cache is never saved; an empty list also counts as not yet
     * loaded, so a category with no themes queries the DAO on every call.
     */
    @Ignore
    private val themes = ArrayList<Theme>()
    fun getThemes(): ArrayList<Theme> {
        if (themes.isEmpty()) {
            themes.addAll(App.DB().themeDao().themesForCategory(this.id))
        }
        return themes
    }

    /**
     * Returns 0 when the key is missing, the value is blank, or the type is neither "colour" nor
     * "drawable"; callers read 0 as unset.
     */
    fun renderPropertyInt(property: String, type: String): Int {
        var result = 0
        if (renderProperties.containsKey(property)) {
            val value = renderProperties[property] ?: ""
            if (value.isNotBlank()) {
                when (type) {
                    "colour" -> {
                        result = Color.parseColor(value)
                    }
                    "drawable" -> {
                        result = drawableId(value)
                    }
                    else -> {
                    }
                }
            }
        }
        return result
    }

    fun renderBackground(defaultDrawable: Drawable): Drawable {
        // mutate() keeps these colour changes from reaching other drawables that share the same
        // constant state.
        val backgroundDrawable = defaultDrawable.mutate()
        if (backgroundDrawable is LayerDrawable) {

            val backgroundColour = renderPropertyInt("background", "colour")
            val backgroundShadowColour = renderPropertyInt("backgroundShadow", "colour")

            // Zero means the property was absent or blank, so the layer keeps the colour it
            // already has.
            if (backgroundColour != 0) {
                val background = backgroundDrawable.findDrawableByLayerId(R.id.background_drawable) as GradientDrawable
                background.setColor(backgroundColour)
            }

            if (backgroundShadowColour != 0) {
                val backgroundShadow = backgroundDrawable.findDrawableByLayerId(R.id.backgroundShadow_drawable) as GradientDrawable
                backgroundShadow.setColor(backgroundShadowColour)
            }
        }
        return backgroundDrawable
    }

    fun displayImage(): ByteArray? {
        var data: ByteArray? = null
        if (renderProperties.containsKey("image")) {
            val strData = renderProperties["image"] ?: ""
            if (strData.isNotBlank()) {
                data = Base64.decode(strData, Base64.NO_WRAP)
            }
        }
        return data
    }

    fun displayImageUrl(): String {
        return if (renderProperties.containsKey("image")) {
            renderProperties["image"] ?: ""
        } else {
            ""
        }
    }
}
