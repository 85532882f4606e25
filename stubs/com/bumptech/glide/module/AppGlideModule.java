// Stands in for com.bumptech.glide.module.AppGlideModule (Glide): the base of the app's Glide module; it adds no
// configuration, so the defaults apply.
package com.bumptech.glide.module;

public abstract class AppGlideModule {

    public AppGlideModule() {
    }
}
