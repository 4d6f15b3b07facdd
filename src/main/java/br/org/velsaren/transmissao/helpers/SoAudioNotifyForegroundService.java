/*
 * Runs as a started, unbound foreground service whose only work is to keep an ongoing notification
 * for audio-only playback. onStartCommand dispatches on the intent action: the start action builds
 * the notification and calls startForeground, the play action only logs, and the stop action
 * removes the notification and stops the service. The notification's "Parar" button does not call
 * this service; it broadcasts to PlayerBroadcastReceiver with PLAYER set to 1, which relays the
 * value inside the app.
 */
package br.org.velsaren.transmissao.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.org.velsaren.transmissao.R;
import br.org.velsaren.transmissao.SoAudioActivity;

import java.util.Objects;

public class SoAudioNotifyForegroundService extends Service {
    NotificationChannel channel;
    Notification notification;

    /**
     * Called only on Android O and later, since NotificationChannel needs API 26; low importance
     * shows the notification without sound, and private visibility hides its content on a secure
     * lock screen.
     */
    private void createChannel(String id, String name) {

        this.channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
        this.channel.setLightColor(Color.BLUE);
        this.channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(this.channel);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("SO_AUDIO", "In onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart delivers a null intent
        if (intent != null) {
            // requireNonNull throws NullPointerException for an intent with no action, while an
            // unknown action matches no case and only the sticky return follows.
            switch (Objects.requireNonNull(intent.getAction())) {
                case "br.org.velsaren.transmissao.action.startforeground":
                    Log.i("SO_AUDIO", "SoAudioNotifForegroundService: Received Start Foreground Intent ");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The channel id "Transmissao" must match the id given to the builder
                        // below, and the web radio service uses the same id.
                        createChannel("Transmissao", "Só Audio");
                    }

                    Intent notificationIntent = new Intent(this, SoAudioActivity.class);
                    notificationIntent.setAction("br.org.velsaren.transmissao.main");
                    // These flags make the tapped notification start SoAudioActivity as the only
                    // activity in a fresh task.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                            notificationIntent, 0);

                    Intent stopIntent = new Intent(this, PlayerBroadcastReceiver.class);
                    stopIntent.putExtra("PLAYER", 1);
                    stopIntent.setAction("br.org.velsaren.transmissao.action.stopforeground");
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing matching
                    // PendingIntent with this one's PLAYER value of 1.
                    PendingIntent intentStop = PendingIntent.getBroadcast(this, 1, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.icon);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Transmissao");
                    notificationBuilder.setContentTitle("Transmissão");
                    notificationBuilder.setSubText("Só Áudio - Luz e Esperança");
                    notificationBuilder.setContentText("Só Áudio - Luz e Esperança");
                    notificationBuilder.setSmallIcon(R.drawable.ic_radio);
                    // The launcher icon is scaled to 128 by 128 pixels without filtering for the
                    // large icon.
                    notificationBuilder.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false));
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setOngoing(true);
                    notificationBuilder.addAction(R.drawable.ic_stop, "Parar", intentStop);
                    notification = notificationBuilder.build();
                    // Notification id 101 is also the id the web radio service uses for its
                    // foreground notification.
                    startForeground(101, notification);
                    break;
                case "br.org.velsaren.transmissao.action.play":
                    Log.i("SO_AUDIO", "WebRadioNotifForegroundService: Received Play Foreground Intent");
                    break;
                case "br.org.velsaren.transmissao.action.stopforeground":
                    Log.i("SO_AUDIO", "WebRadioNotifForegroundService: Received Stop Foreground Intent");
                    // Passing true removes the notification as well as ending foreground state.
                    stopForeground(true);
                    stopSelf();
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent that the check above skips.
        return START_STICKY;
    }
}
