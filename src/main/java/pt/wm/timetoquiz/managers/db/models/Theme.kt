package pt.wm.timetoquiz.managers.db.models

import android.util.Base64
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "theme")
class Theme {
    @PrimaryKey var id: Long = 0
    var name: String = ""
    var categories: MutableList<Int> = mutableListOf()
    var renderProperties = HashMap<String, String>()

    /**
     * Returns null when the image is missing or blank.
     */
    fun displayImage(): ByteArray? {
        if (renderProperties.containsKey("image")) {
            val url = renderProperties["image"] ?: ""
            return if (url.isNotBlank()) Base64.decode(url, Base64.NO_WRAP) else null
        } else return null
    }
    /**
     * Returns the stored image string undecoded, or empty when the key is absent.
     */
    fun displayImageUrl() = if (renderProperties.containsKey("image")) renderProperties["image"] ?: "" else ""
}
