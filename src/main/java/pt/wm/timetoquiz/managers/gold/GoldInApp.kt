/*
 * Defines each in-app gold product as an enum constant and gives each one, through exhaustive
 * `when` getters, an id, an amount, a SKU, a price, an animation increment and an image. The SKU
 * is read from string resources. The price is the value saved in PreferencesManager under a key
 * built from that SKU, with a resource default when nothing is saved. Every getter recomputes its
 * value on each access.
 */
package pt.wm.timetoquiz.managers.gold

import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.wm.timetoquiz.R

/**
 * Declaration order sets `ordinal` and `values()` order, which is not the numeric order of the
 * names: GOLD_6 comes after GOLD_3 and before GOLD_4, and GOLD_7 comes before GOLD_5.
 */
enum class GoldInApp {
    GOLD_1,
    GOLD_2,
    GOLD_3,
    GOLD_6,
    GOLD_4,
    GOLD_7,
    GOLD_5,
    GOLD_8,

    STARTER_PACK,
    PREMIUM_PACK;

    /**
     * The empty companion lets extension members be declared on `GoldInApp.Companion`.
     */
    companion object

    /**
     * The ids are not unique: GOLD_2, GOLD_5 and GOLD_8 all return 2, so an id cannot be mapped
     * back to a single constant.
     */
    val id get() = when (this) {
        GOLD_1 -> 1L
        GOLD_2 -> 2L
        GOLD_3 -> 3L
        GOLD_4 -> 4L
        GOLD_5 -> 2L
        GOLD_6 -> 5L
        GOLD_7 -> 6L
        STARTER_PACK -> 8L
        PREMIUM_PACK -> 7L
        GOLD_8 -> 2L
    }
    /**
     * GOLD_7 returns the largest amount at 15000, and GOLD_6 and GOLD_8 share 2500.
     */
    val amount get() = when (this) {
        GOLD_1 -> 200L
        GOLD_2 -> 550L
        GOLD_3 -> 1200L
        GOLD_4 -> 7000L
        GOLD_5 -> 1100L
        GOLD_6 -> 2500L
        GOLD_7 -> 15000L
        GOLD_8 -> 2500L
        PREMIUM_PACK -> 600L
        STARTER_PACK -> 300L
    }


    /**
     * Each access calls `localize()` on the resource, so the SKU follows whatever string the
     * resources currently hold.
     */
    val sku get() = when (this) {
        GOLD_1 -> R.string.inAppGold1Sku.localize()
        GOLD_2 -> R.string.inAppGold2Sku.localize()
        GOLD_3 -> R.string.inAppGold3Sku.localize()
        GOLD_4 -> R.string.inAppGold4Sku.localize()
        GOLD_5 -> R.string.inAppGoldPromo1Sku.localize()
        GOLD_6 -> R.string.inAppGold6Sku.localize()
        GOLD_7 -> R.string.inAppGold7Sku.localize()
        GOLD_8 -> R.string.inAppGoldPromo2Sku.localize()
        STARTER_PACK -> R.string.inAppStarterPackSku.localize()
        PREMIUM_PACK -> R.string.inAppPremiumPackSku.localize()
    }

    /**
     * The key is "prefs_in_app_price" with the SKU string appended, so the GOLD_1 key is that
     * prefix followed by GOLD_1's SKU. If no value is saved under that key, the matching price
     * resource is returned.
     */
    val price: String get() = when (this) {
        GOLD_1 -> PreferencesManager.getSavedValue("prefs_in_app_price" + R.string.inAppGold1Sku.localize(), R.string.inAppGold1Price.localize())
        GOLD_2 -> PreferencesManager.getSavedValue("prefs_in_app_price" + R.string.inAppGold2Sku.localize(), R.string.inAppGold2Price.localize())
        GOLD_3 -> PreferencesManager.getSavedValue("prefs_in_app_price" + R.string.inAppGold3Sku.localize(), R.string.inAppGold3Price.localize())
        GOLD_4 -> PreferencesManager.getSavedValue("prefs_in_app_price" + R.string.inAppGold4Sku.localize(), R.string.inAppGold4Price.localize())
        GOLD_5 -> PreferencesManager.getSavedValue("prefs_in_app_price" + R.string.inAppGoldPromo1Sku.localize(), R.string.inAppGoldPromo1Price.localize())
        GOLD_6 -> PreferencesManager.getSavedValue("prefs_in_app_price" + R.string.inAppGold6Sku.localize(), R.string.inAppGold6Price.localize())
        GOLD_7 -> PreferencesManager.getSavedValue("prefs_in_app_price" + R.string.inAppGold7Sku.localize(), R.string.inAppGold7Price.localize())
        GOLD_8 -> PreferencesManager.getSavedValue("prefs_in_app_price" + R.string.inAppGoldPromo2Sku.localize(), R.string.inAppGoldPromo2Price.localize())
        STARTER_PACK -> PreferencesManager.getSavedValue("prefs_in_app_price" + R.string.inAppStarterPackSku.localize(), R.string.inAppPremiumPackPrice.localize())
        PREMIUM_PACK -> PreferencesManager.getSavedValue("prefs_in_app_price" + R.string.inAppPremiumPackSku.localize(), R.string.inAppPremiumPackPrice.localize())
    }

    /**
     * Every getter's `when` covers all ten constants without an else branch, so a new constant
     * fails to compile until each getter handles it.
     */
    val animationIncrements get() = when (this) {
        GOLD_1 -> 10L
        GOLD_2 -> 11L
        GOLD_3 -> 20L
        GOLD_4 -> 50L
        GOLD_5 -> 20L
        GOLD_6 -> 25L
        GOLD_7 -> 60L
        GOLD_8 -> 25L
        STARTER_PACK -> 10L
        PREMIUM_PACK -> 12L
    }

    /**
     * Drawables are shared: GOLD_3 and GOLD_5 use item_4, GOLD_6 and GOLD_8 use item_3, and
     * GOLD_2, STARTER_PACK and PREMIUM_PACK use item_2.
     */
    val goldImage get() = when (this) {
        GOLD_1 -> R.drawable.img_gold_store_item_1
        GOLD_2 -> R.drawable.img_gold_store_item_2
        GOLD_3 -> R.drawable.img_gold_store_item_4
        GOLD_4 -> R.drawable.img_gold_store_item_5
        GOLD_5 -> R.drawable.img_gold_store_item_4
        GOLD_6 -> R.drawable.img_gold_store_item_3
        GOLD_7 -> R.drawable.img_gold_store_item_6
        GOLD_8 -> R.drawable.img_gold_store_item_3
        STARTER_PACK -> R.drawable.img_gold_store_item_2
        PREMIUM_PACK -> R.drawable.img_gold_store_item_2
    }
}
