/*
 * Empty Glide AppGlideModule subclass with no overrides.
 */
package pt.wm.timetoquiz

import com.bumptech.glide.module.AppGlideModule

class WAppGlideModule : AppGlideModule()
