package pt.wm.timetoquiz.store

import android.app.Activity
import android.content.Intent
import com.android.billingclient.api.BillingClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import pt.wm.timetoquiz.MainActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.SplashActivity
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.gold.GoldInApp

/** The store tests' way through the app: products listed in the billing stand-in, screens opened as a user does. */
object Shop {
    val noAdsSku: String get() = RuntimeEnvironment.getApplication().getString(R.string.inAppNoAdsSku)

    /** Lists the app's products in the billing stand-in (before the app connects to it); nothing is paid yet. */
    fun list(vararg except: GoldInApp) {
        // Cleared first so no test sees another's products. Products in [except] stay unlisted.
        // The price is never checked.
        BillingClient.resetStore()
        (GoldInApp.values().filter { it !in except }.map { it.sku } + noAdsSku)
            .forEach { BillingClient.addProduct(it, BillingClient.SkuType.INAPP, "€0.99") }
    }

    /** Lets the looper and background work run until [done] holds. */
    fun until(seconds: Int = 20, done: () -> Boolean) = Device.until(seconds, done)

    /** Waits until [from] starts [cls] and builds that screen, keeping its controller. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): ActivityController<T> = Device.open(from, cls)

    /** The app opened from the launcher (with [extras]): the splash hands over to the main screen. */
    fun openMain(extras: Intent.() -> Unit = {}): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        // Fails with a null pointer if the manifest has no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
        // setup() takes the splash through resume. next then waits for it to start MainActivity.
        return next(Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get(), MainActivity::class.java)
    }
}
