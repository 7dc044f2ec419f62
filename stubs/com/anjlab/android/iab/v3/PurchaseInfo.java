// Stand-in for the in-app billing library's purchase details (see BillingProcessor): only made by
// BillingProcessor.testOnlySetPurchase, for tests.
package com.anjlab.android.iab.v3;

/**
 * Empty here, unlike the billing library's PurchaseInfo, which carries the purchase data and its
 * signature.
 */
public class PurchaseInfo {
}
