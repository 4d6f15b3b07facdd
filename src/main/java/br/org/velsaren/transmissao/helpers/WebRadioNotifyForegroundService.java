/*
 * Keeps the web radio's playback alive as a started, unbound foreground service with an ongoing
 * notification. The start action creates the channel on newer Android versions, builds a
 * notification that opens WebRadioActivity when tapped and carries a "Parar" action, and calls
 * startForeground. The play action only logs, and the stop action drops the notification and stops
 * the service. The stop button sends PLAYER = 1 to PlayerBroadcastReceiver, which passes it on as
 * a local broadcast, so the player code and not this service reacts first.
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
import br.org.velsaren.transmissao.WebRadioActivity;

import java.util.Objects;

public class WebRadioNotifyForegroundService extends Service {
    NotificationChannel channel;
    Notification notification;

    /**
     * Used only from API 26 on, where NotificationChannel exists; low importance keeps the
     * notification silent, and private visibility hides details on a secure lock screen.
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
        // No binding is offered; callers control the service only through start intents and their
        // actions.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("WEB_RADIO", "In onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // An intent without an action makes requireNonNull throw NullPointerException; an
            // action matching no case does nothing before the sticky return.
            switch (Objects.requireNonNull(intent.getAction())) {
                case "br.org.velsaren.transmissao.action.startforeground":
                    Log.i("WEB_RADIO", "WebRadioNotificationForegroundService: Received Start Foreground Intent ");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Uses the same channel id as the audio-only service, so whichever runs
                        // first sets the channel, and calling it again does not make a second
                        // channel.
                        createChannel("Transmissao", "WebRádio Luz e Esperança");
                    }

                    Intent notificationIntent = new Intent(this, WebRadioActivity.class);
                    notificationIntent.setAction("br.org.velsaren.transmissao.main");
                    // The new-task and clear-task flags make WebRadioActivity the only activity of
                    // a new task when the notification is tapped.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                            notificationIntent, 0);

                    Intent stopIntent = new Intent(this, PlayerBroadcastReceiver.class);
                    stopIntent.putExtra("PLAYER", 1);
                    stopIntent.setAction("br.org.velsaren.transmissao.action.stopforeground");
                    // Request code 1 with FLAG_UPDATE_CURRENT means a matching PendingIntent
                    // already held by the system gets this intent's extras.
                    PendingIntent intentStop = PendingIntent.getBroadcast(this, 1, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.icon);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Transmissao");
                    notificationBuilder.setContentTitle("Transmissão");
                    notificationBuilder.setSubText("WebRádio Luz e Esperança");
                    notificationBuilder.setContentText("WebRádio Luz e Esperança");
                    notificationBuilder.setSmallIcon(R.drawable.ic_radio);
                    // Scales the launcher icon to 128 by 128 pixels, with no filtering, for the
                    // large icon.
                    notificationBuilder.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false));
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setOngoing(true);
                    notificationBuilder.addAction(R.drawable.ic_stop, "Parar", intentStop);
                    notification = notificationBuilder.build();
                    // The foreground notification id 101 is shared with the audio-only service.
                    startForeground(101, notification);
                    break;
                case "br.org.velsaren.transmissao.action.play":
                    Log.i("WEB_RADIO", "WebRadioNotificationForegroundService: Received Play Foreground Intent");
                    break;
                case "br.org.velsaren.transmissao.action.stopforeground":
                    Log.i("WEB_RADIO", "WebRadioNotificationForegroundService: Received Stop Foreground Intent");
                    // true also removes the notification; stopSelf then ends the service.
                    stopForeground(true);
                    stopSelf();
                    break;
            }
        }
        // After being killed, the service is recreated with a null intent, which the null check at
        // the top skips.
        return START_STICKY;
    }
}
