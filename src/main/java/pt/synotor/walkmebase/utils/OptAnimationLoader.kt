package pt.synotor.walkmebase.utils

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.AnimRes

/**
 * Loads the dialog animations from their XML resources.
 */
object OptAnimationLoader {

    /**
     * Throws Resources.NotFoundException when the id names no animation.
     */
    fun loadAnimation(context: Context, @AnimRes id: Int): Animation {
        return AnimationUtils.loadAnimation(context, id)
    }
}
