/*
 * Handles two broadcasts: after boot it schedules every stored alarm again, and on a "RUN_ALARM"
 * intent it loads the alarm named by the "code" extra and decides whether it rings. Both paths
 * hand their database work to AsyncTask subclasses so it runs off the main thread. Ringing posts a
 * high-priority alarm notification, then cancels and schedules the same alarm again through
 * AlarmRepository. An alarm with weekdays rings only on a set day while active; an alarm with no
 * weekdays rings once and is marked inactive.
 */
package br.org.velsaren.transmissao.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.org.velsaren.transmissao.R;
import br.org.velsaren.transmissao.Splash;
import br.org.velsaren.transmissao.roomdata.AlarmDao;
import br.org.velsaren.transmissao.roomdata.AlarmEntity;
import br.org.velsaren.transmissao.roomdata.AlarmRepository;
import br.org.velsaren.transmissao.roomdata.AlarmRoomDatabase;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static so the background tasks can call it; title is the alarm code and appears in the
     * notification text.
     */
    public static void showAlarmNotification(Context context, String title, int hour, int minute) {
        Intent alarmIntent = new Intent(context, Splash.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Builds the back stack from the parent activities declared for Splash, so tapping opens
        // Splash with those parents behind it.
        stackBuilder.addNextIntentWithParentStack(alarmIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // This channel id must equal the one created below, because from Android O on a
        // notification posted to a channel that does not exist is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1357");
        builder.setSmallIcon(R.drawable.ic_radio);
        builder.setContentTitle("Igreja Monte Claro");
        builder.setContentText("Alarme da " + title);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setCategory(NotificationCompat.CATEGORY_ALARM);
        builder.setFullScreenIntent(pendingIntent, true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Values alternate between waiting and vibrating, in milliseconds: start at once, vibrate
        // 1000, pause 1000, vibrate 1000, pause 1000.
        builder.setVibrate(new long[]{0, 1000, 1000, 1000, 1000});
        builder.setLights(Color.RED, 3000, 3000);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // NotificationChannel exists only from API 26; creating a channel whose id already exists
        // does not add a second one, so this runs on every ring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Alarme";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel("1357", name, importance);

            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
        // The id is the current time cast to int, so each ring posts its own notification and does
        // not replace an earlier one.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());

        // re-arm the alarm for its next occurrence
        AlarmRepository alarmRepository = new AlarmRepository(context.getApplicationContext());
        alarmRepository.cancelAlarm(context, hour, minute);
        alarmRepository.scheduleAlarm(context, title, hour, minute);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both action checks run for every broadcast, and the log line between them runs whatever
        // the action is.
        if (Objects.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            Log.d("ALARM", "Boot Completado!");
            new BootAlarmsTask(context).execute();
        }

        Log.d("ALARM", "Alarme disparado! ======= " + intent.getAction());

        if (Objects.equals(intent.getAction(), "RUN_ALARM")) {
            Log.d("ALARM", "Alarme disparado!");
            // Null if the intent has no "code" extra; it becomes the task's only parameter.
            String code = intent.getStringExtra("code");
            new RunAlarmTask(context).execute(code);
        }

    }

    /**
     * Keeps the context from onReceive so the database can be used on the worker thread.
     */
    private static class RunAlarmTask extends AsyncTask<String, Void, Void> {

        Context context;

        RunAlarmTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(String... codes) {
            // The database lookup runs here on the AsyncTask worker thread, not in onReceive.
            AlarmDao alarmDao = AlarmRoomDatabase.getDatabase(context).getAlarmDao();
            String code = codes[0];
            AlarmEntity alarm = alarmDao.getAlarm(code);
            // Armed again for its next time whether or not it rings now.
            new AlarmRepository(context.getApplicationContext()).scheduleAlarm(context, alarm.getCode(), alarm.getHour(), alarm.getMinute());

            // When any weekday is set, the alarm repeats. It fires only if today's weekday is set
            // and the alarm is active. Otherwise the task returns without a notification; the
            // alarm stays armed for its next time.
            if (alarm.isSunday() || alarm.isMonday() || alarm.isTuesday() || alarm.isWednesday() ||
                    alarm.isThursday() || alarm.isFriday() || alarm.isSaturday()) {
                Calendar c = Calendar.getInstance();
                // DAY_OF_WEEK runs from SUNDAY to SATURDAY, so exactly one branch matches.
                // Example: an active alarm set only for Monday, received on a Tuesday, takes the
                // Tuesday branch and returns without a notification.
                int day = c.get(Calendar.DAY_OF_WEEK);
                if (day == Calendar.SUNDAY) {
                    if (alarm.isSunday() && alarm.isActive()) {
                        showAlarmNotification(context, alarm.getCode(), alarm.getHour(), alarm.getMinute());
                    } else return null;
                } else if (day == Calendar.MONDAY) {
                    if (alarm.isMonday() && alarm.isActive()) {
                        showAlarmNotification(context, alarm.getCode(), alarm.getHour(), alarm.getMinute());
                    } else return null;
                } else if (day == Calendar.TUESDAY) {
                    if (alarm.isTuesday() && alarm.isActive()) {
                        showAlarmNotification(context, alarm.getCode(), alarm.getHour(), alarm.getMinute());
                    } else return null;
                } else if (day == Calendar.WEDNESDAY) {
                    if (alarm.isWednesday() && alarm.isActive()) {
                        showAlarmNotification(context, alarm.getCode(), alarm.getHour(), alarm.getMinute());
                    } else return null;
                } else if (day == Calendar.THURSDAY) {
                    if (alarm.isThursday() && alarm.isActive()) {
                        showAlarmNotification(context, alarm.getCode(), alarm.getHour(), alarm.getMinute());
                    } else return null;
                } else if (day == Calendar.FRIDAY) {
                    if (alarm.isFriday() && alarm.isActive()) {
                        showAlarmNotification(context, alarm.getCode(), alarm.getHour(), alarm.getMinute());
                    } else return null;
                } else if (day == Calendar.SATURDAY) {
                    if (alarm.isSaturday() && alarm.isActive()) {
                        showAlarmNotification(context, alarm.getCode(), alarm.getHour(), alarm.getMinute());
                    } else return null;
                }

            } else {
                // an alarm without weekdays fires once and is then deactivated
                if (alarm.isActive()) {
                    // Marked inactive before the notification, so when the alarm that
                    // showAlarmNotification arms again fires, it finds the alarm inactive and does
                    // not ring.
                    alarmDao.updateActive(code, false);
                    showAlarmNotification(context, alarm.getCode(), alarm.getHour(), alarm.getMinute());
                }
            }

            return null;
        }
    }

    /**
     * Ignores its parameters and is started by onReceive after boot.
     */
    private static class BootAlarmsTask extends AsyncTask<String, Void, Void> {

        Context context;

        BootAlarmsTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(String... codes) {
            AlarmDao alarmDao = AlarmRoomDatabase.getDatabase(context).getAlarmDao();
            List<AlarmEntity> alarmEntityList = alarmDao.getAllAlarmsSync();
            // Every stored alarm is armed again, active or not, since RunAlarmTask checks the
            // active flag when it fires; an empty table schedules nothing.
            for (AlarmEntity alarmEntity : alarmEntityList) {
                AlarmRepository alarmRepository = new AlarmRepository(context.getApplicationContext());
                // Cancels whatever is pending for that hour and minute before scheduling the alarm
                // again.
                alarmRepository.cancelAlarm(context, alarmEntity.getHour(), alarmEntity.getMinute());
                alarmRepository.scheduleAlarm(context, alarmEntity.getCode(), alarmEntity.getHour(), alarmEntity.getMinute());
            }
            return null;
        }

    }
}
