// Stands in for Google Play Billing's billing-ktx suspend extension acknowledgePurchase (a Kotlin
// top-level suspend function, so this one stand-in is Kotlin): awaits BillingClient.acknowledgePurchase.
package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    suspendCoroutine { continuation ->
        acknowledgePurchase(params) { result -> continuation.resume(result) }
    }
