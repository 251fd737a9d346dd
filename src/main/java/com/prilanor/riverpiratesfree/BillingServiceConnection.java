/*
 * Keeps game.billingService in step with the bound service: connecting stores the result of
 * com.a.a.a.b.a on the binder and then restores purchases, and disconnecting sets the field to
 * null.
 */
package com.prilanor.riverpiratesfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection Handler
 */
final class BillingServiceConnection implements ServiceConnection {

    private RiverPiratesFree game;

    BillingServiceConnection(RiverPiratesFree game) {
        super();
        this.game = game;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        game.billingService = com.a.a.a.b.a(service);
        game.restorePurchases();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        game.billingService = null;
    }

}
