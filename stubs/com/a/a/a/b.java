package com.a.a.a;

import android.os.IBinder;

import com.vending.billing.api.InAppBillingService;

/** Stand-in for the billing library's helper that turns the bound service's binder into its interface. */
public final class b {
	private b() {
	}

	public static InAppBillingService a(IBinder binder) {
		return (InAppBillingService) binder.queryLocalInterface(InAppBillingService.DESCRIPTOR);
	}
}
