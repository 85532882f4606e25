/*
 * Caches the names of files under the app's "images" and "songs" asset folders, one map entry
 * each. initAssets() takes the AssetManager from BaseApp.context on first use. It fills each entry
 * only while that entry is absent.
 */
package pt.synotor.walkmebase.utils

import android.content.res.AssetManager
import pt.synotor.walkmebase.supers.BaseApp
import java.io.IOException

object FileCopy {

    private var am: AssetManager? = null
    private val imageList = hashMapOf<String, List<String>>()
    private val soundList = hashMapOf<String, List<String>>()

    fun initAssets() {
        if (this.am == null) {
            this.am = BaseApp.context.assets
        }
        try {
            if (imageList["images"] == null) {
                // If listing throws, the entry stays absent, so the next initAssets() call retries
                // it.
                imageList["images"] = am!!.list("images").toList()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            if (soundList["songs"] == null) {
                soundList["songs"] = am!!.list("songs").toList()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

}
