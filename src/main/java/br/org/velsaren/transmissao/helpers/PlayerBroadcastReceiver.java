/*
 * Relays the "PLAYER" int extra of the received broadcast, or -1 when it is missing, to in-process
 * listeners as a local broadcast whose action is also "PLAYER".
 */
package br.org.velsaren.transmissao.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PlayerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent localBroadCastIntent = new Intent("PLAYER") ;
        localBroadCastIntent.putExtra("PLAYER", intent.getIntExtra("PLAYER", -1));
        LocalBroadcastManager.getInstance(context).sendBroadcast(localBroadCastIntent);
    }
}
