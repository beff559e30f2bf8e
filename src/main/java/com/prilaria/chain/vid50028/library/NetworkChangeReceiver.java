/*
 * Relays every received broadcast as a new broadcast with action NETWORK_CHANGE, for receivers
 * registered on that action.
 */
package com.prilaria.chain.vid50028.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final String ACTION = "NETWORK_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(ACTION));
    }
}
