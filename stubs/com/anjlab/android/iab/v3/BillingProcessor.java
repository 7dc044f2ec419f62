// Stand-in for the in-app billing library (its 2.x release with PurchaseInfo is not served here):
// there is no store, so it answers unpaid. It reports onBillingInitialized after "connecting", as
// the real one does; purchase() reports a billing error (3, billing unavailable) and buys nothing;
// isPurchased is false unless a test's own call to testOnlySetPurchase set a purchase.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class BillingProcessor {
    private static final int BILLING_UNAVAILABLE = 3;

    public interface IBillingHandler {
        void onProductPurchased(@NonNull String productId, @Nullable PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, @Nullable Throwable error);

        void onBillingInitialized();
    }

    private static final Set<BillingProcessor> live = Collections.newSetFromMap(new WeakHashMap<>());

    private final IBillingHandler handler;
    private final Set<String> purchased = new HashSet<>();

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        live.add(this);
        new Handler(Looper.getMainLooper()).post(handler::onBillingInitialized);
    }

    public boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    public boolean purchase(Activity activity, String productId) {
        handler.onBillingError(BILLING_UNAVAILABLE, null);
        return false;
    }

    /**
     * For tests only; no app code calls it. Records productId as bought on every processor alive
     * now and reports onProductPurchased to their handlers, as a completed store purchase would.
     */
    public static void testOnlySetPurchase(String productId) {
        for (BillingProcessor processor : new HashSet<>(live)) {
            processor.purchased.add(productId);
            processor.handler.onProductPurchased(productId, new PurchaseInfo());
        }
    }
}
