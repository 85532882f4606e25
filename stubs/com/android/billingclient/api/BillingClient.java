// Stands in for Google Play Billing's BillingClient (com.android.billingclient:billing). Answers unpaid:
// nothing is owned and a billing flow ends USER_CANCELED; no product is listed. Only a test's own call
// (addProduct, completeNextPurchase) lists a product or lets the next flow for one sku complete.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, but Play Billing's build throws if this was never called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    // The store's state for this device: listed products and owned purchases, shared by every client.
    private static final Map<String, SkuDetails> PRODUCTS = new LinkedHashMap<>();
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final Set<String> COMPLETE_NEXT = new HashSet<>();
    private static int orderCount = 0;

    /** Test hook: lists a product, as the store console would. */
    public static synchronized void addProduct(String sku, String type, String price) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", type);
            json.put("price", price);
            PRODUCTS.put(sku, new SkuDetails(json.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test hook: the next billing flow for this sku completes and the sku is then owned. */
    public static synchronized void completeNextPurchase(String sku) {
        COMPLETE_NEXT.add(sku);
    }

    /** Test hook: back to an empty store with nothing owned. */
    public static synchronized void resetStore() {
        PRODUCTS.clear();
        OWNED.clear();
        COMPLETE_NEXT.clear();
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Setup always ends OK and no disconnect is ever reported, unlike Play Billing, whose setup
     * can fail or drop.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : OWNED) {
                if (skuType.equals(typeOf(purchase.getSkus().get(0)))) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), list);
    }

    /**
     * There is no readiness check here; Play Billing answers SERVICE_DISCONNECTED before setup, as
     * queryPurchases does here.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                SkuDetails details = PRODUCTS.get(sku);
                if (details != null && details.getType().equals(params.getSkuType())) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.getSkuDetails();
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (details == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        }
        final String sku = details.getSku();
        final int code;
        List<Purchase> completed = null;
        synchronized (BillingClient.class) {
            if (ownedPurchase(sku) != null) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (COMPLETE_NEXT.remove(sku)) {
                Purchase purchase = newPurchase(details);
                OWNED.add(purchase);
                completed = Collections.singletonList(purchase);
                code = BillingResponseCode.OK;
            } else {
                code = BillingResponseCode.USER_CANCELED;
            }
        }
        final List<Purchase> purchases = completed == null ? null : new ArrayList<>(completed);
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(code), purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Like acknowledgePurchase, this skips the readiness check that Play Billing makes.
     */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final int code;
        synchronized (BillingClient.class) {
            Purchase owned = null;
            for (Purchase purchase : OWNED) {
                if (purchase.getPurchaseToken().equals(token)) {
                    owned = purchase;
                }
            }
            code = owned != null && OWNED.remove(owned) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        }
        mainHandler.post(() -> listener.onConsumeResponse(new BillingResult(code), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (int i = 0; i < OWNED.size(); i++) {
                Purchase purchase = OWNED.get(i);
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    OWNED.set(i, purchase.acknowledged());
                    code = BillingResponseCode.OK;
                }
            }
        }
        final int result = code;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(result)));
    }

    private static String typeOf(String sku) {
        SkuDetails details = PRODUCTS.get(sku);
        return details == null ? SkuType.INAPP : details.getType();
    }

    private static Purchase ownedPurchase(String sku) {
        for (Purchase purchase : OWNED) {
            if (purchase.getSkus().contains(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private Purchase newPurchase(SkuDetails details) {
        try {
            orderCount++;
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STAND-IN-" + orderCount);
            json.put("packageName", context.getPackageName());
            json.put("productId", details.getSku());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("acknowledged", false);
            json.put("autoRenewing", SkuType.SUBS.equals(details.getType()));
            // The signature is empty, whereas Play Billing's purchases carry the store's signature
            // of the JSON.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
