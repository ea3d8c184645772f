package com.android.vending.billing;

/** Plain stand-in for the in-app billing service's interface; the app calls none of its members. */
public interface IInAppBillingService {
}
