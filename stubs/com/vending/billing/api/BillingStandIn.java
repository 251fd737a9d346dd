package com.vending.billing.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

/**
 * Stand-in for the store app's billing service (no store here). It answers unpaid: the user owns
 * nothing, and a buy request is answered "user cancelled", so no purchase completes. Only a
 * test's own call to own() marks an item owned.
 */
public final class BillingStandIn extends Binder implements InAppBillingService {
	/** The item of the last buy request, or null. */
	public String lastBuyRequest;

	private final ArrayList<String> owned = new ArrayList<>();

	public BillingStandIn() {
		attachInterface(this, DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	public void own(String sku) {
		owned.add(sku);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<>();
		// Ignores type and continuationToken; the store filters and pages by them.
		for (String sku : owned) {
			data.add("{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku + "\"}");
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		lastBuyRequest = sku;
		Log.i("BillingStandIn", "buy request for " + sku + " answered: user cancelled");
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 1);
		return bundle;
	}
}
