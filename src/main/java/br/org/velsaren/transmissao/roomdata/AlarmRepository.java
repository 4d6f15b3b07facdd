package br.org.velsaren.transmissao.roomdata;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;

import br.org.velsaren.transmissao.helpers.AlarmBroadcastReceiver;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Runs the alarm DAO's writes on AlarmRoomDatabase's executor, since the DAO refuses the main
 * thread, and arms and cancels the AlarmManager alarms that deliver "RUN_ALARM".
 */
public class AlarmRepository {
    private final AlarmDao alarmDao;

    public AlarmRepository(Context context) {
        alarmDao = AlarmRoomDatabase.getDatabase(context).getAlarmDao();
    }

    public void insert(AlarmEntity alarm) {
        AlarmRoomDatabase.executor.execute(() -> alarmDao.insertAlarm(alarm));
    }

    public void deleteAlarm(String code) {
        AlarmRoomDatabase.executor.execute(() -> alarmDao.deleteAlarm(code));
    }

    public void updateActive(String code, boolean active) {
        AlarmRoomDatabase.executor.execute(() -> alarmDao.updateActive(code, active));
    }

    public void updateSunday(String code, boolean sunday) {
        AlarmRoomDatabase.executor.execute(() -> alarmDao.updateSunday(code, sunday));
    }

    public void updateMonday(String code, boolean monday) {
        AlarmRoomDatabase.executor.execute(() -> alarmDao.updateMonday(code, monday));
    }

    public void updateTuesday(String code, boolean tuesday) {
        AlarmRoomDatabase.executor.execute(() -> alarmDao.updateTuesday(code, tuesday));
    }

    public void updateWednesday(String code, boolean wednesday) {
        AlarmRoomDatabase.executor.execute(() -> alarmDao.updateWednesday(code, wednesday));
    }

    public void updateThursday(String code, boolean thursday) {
        AlarmRoomDatabase.executor.execute(() -> alarmDao.updateThursday(code, thursday));
    }

    public void updateFriday(String code, boolean friday) {
        AlarmRoomDatabase.executor.execute(() -> alarmDao.updateFriday(code, friday));
    }

    public void updateSaturday(String code, boolean saturday) {
        AlarmRoomDatabase.executor.execute(() -> alarmDao.updateSaturday(code, saturday));
    }

    /**
     * The request code is made from hour and minute, so one time of day has one PendingIntent and
     * cancelAlarm finds it again without the alarm's code.
     */
    private static PendingIntent alarmIntent(Context context, String code, int hour, int minute) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.setAction("RUN_ALARM");
        intent.putExtra("code", code);
        return PendingIntent.getBroadcast(context, hour * 100 + minute, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Arms the alarm for the next time the São Paulo clock, the zone of AlarmActivity's picker,
     * shows hour:minute: today if that is still ahead, else tomorrow.
     */
    public void scheduleAlarm(Context context, String code, int hour, int minute) {
        Calendar next = Calendar.getInstance(TimeZone.getTimeZone("America/Sao_Paulo"));
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(Calendar.getInstance())) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), alarmIntent(context, code, hour, minute));
    }

    public void cancelAlarm(Context context, int hour, int minute) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context, null, hour, minute));
    }

    /**
     * Lets the user pick a new time for the alarm; the old one is cancelled, the row takes the new
     * time as its code and the new time is armed.
     */
    public void openAlarm(Context context, String code, int hour, int minute) {
        new TimePickerDialog(context, (timePicker, newHour, newMinute) -> {
            String newCode = newHour + ":" + ((newMinute < 10) ? "0" + newMinute : String.valueOf(newMinute));
            cancelAlarm(context, hour, minute);
            AlarmRoomDatabase.executor.execute(() -> alarmDao.updateAlarm(code, newCode, newHour, newMinute, true));
            scheduleAlarm(context, newCode, newHour, newMinute);
        }, hour, minute, true).show();
    }
}
