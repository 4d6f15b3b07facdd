/*
 * Checks the alarm receiver through Robolectric's shadow AlarmManager. store writes an active row
 * and arms it the way the alarms screen does, goOff delivers one armed PendingIntent, and notified
 * reads back the texts of the posted notifications. Each test waits on the main looper for the
 * receiver's database work before asserting. setUp empties the database first, so rows left by an
 * earlier test cannot go off.
 */
package br.org.velsaren.transmissao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import br.org.velsaren.transmissao.roomdata.AlarmEntity;
import br.org.velsaren.transmissao.roomdata.AlarmRepository;
import br.org.velsaren.transmissao.roomdata.AlarmRoomDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** What happens when an armed alarm goes off, and after the phone boots. */
@RunWith(RobolectricTestRunner.class)
public class AlarmBroadcastReceiverTest {
    /**
     * Calendar numbers the weekdays from SUNDAY = 1 to SATURDAY = 7, the same values store
     * compares against.
     */
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

    @Before
    public void setUp() throws Exception {
        AlarmTest.offMain(() -> {
            AlarmRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
            return null;
        });
    }

    /** Stores an active alarm for one weekday (0: none), as the alarms screen does. */
    private static void store(String code, int hour, int day) throws Exception {
        // The minute is always 0, so each code is the hour followed by ":00".
        AlarmEntity alarm = new AlarmEntity();
        alarm.setCode(code);
        alarm.setHour(hour);
        alarm.setActive(true);
        alarm.setSunday(day == Calendar.SUNDAY);
        alarm.setMonday(day == Calendar.MONDAY);
        alarm.setTuesday(day == Calendar.TUESDAY);
        alarm.setWednesday(day == Calendar.WEDNESDAY);
        alarm.setThursday(day == Calendar.THURSDAY);
        alarm.setFriday(day == Calendar.FRIDAY);
        alarm.setSaturday(day == Calendar.SATURDAY);
        AlarmTest.offMain(() -> {
            AlarmRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).getAlarmDao().insertAlarm(alarm);
            return null;
        });
        // Arming goes through the repository, so the test sees the same PendingIntent the app
        // builds.
        new AlarmRepository(RuntimeEnvironment.getApplication())
                .scheduleAlarm(RuntimeEnvironment.getApplication(), code, hour, 0);
    }

    /** Lets the alarm manager deliver the armed alarm with this code. */
    private static void goOff(String code) {
        ShadowAlarmManager manager = AlarmTest.alarmManager();
        for (ShadowAlarmManager.ScheduledAlarm alarm : manager.getScheduledAlarms()) {
            // Matched on the "code" extra of the PendingIntent's saved intent; only the first
            // match is fired.
            if (code.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("code"))) {
                manager.fireAlarm(alarm);
                return;
            }
        }
        // Failing here shows that an alarm the test expects to be armed was not.
        throw new AssertionError(code + " is not armed");
    }

    private static List<String> notified() {
        List<String> texts = new ArrayList<>();
        for (Notification notification : SoAudioTest.notifications()) {
            texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    @Test
    public void aWeekdayAlarmNotifiesOnlyOnItsDayAndIsArmedAgain() throws Exception {
        // today % 7 + 1 is tomorrow's weekday: Saturday 7 gives 1, Sunday, and Tuesday 3 gives 4,
        // Wednesday.
        store("6:00", 6, today % 7 + 1);
        store("8:00", 8, today);
        goOff("6:00");
        goOff("8:00");
        AppDriver.waitFor("the notification and both alarms armed",
                () -> !notified().isEmpty() && AlarmTest.alarmManager().getScheduledAlarms().size() == 2);
        // Only the alarm set for today notifies, with the text "Alarme da " followed by its code.
        assertEquals(List.of("Alarme da 8:00"), notified());
        assertEquals(Set.of("6:00", "8:00"), new HashSet<>(AlarmTest.armedCodes()));
    }

    @Test
    public void anAlarmWithoutDaysNotifiesOnceAndTurnsItselfOff() throws Exception {
        store("7:00", 7, 0);
        store("8:00", 8, today);
        goOff("7:00");
        AppDriver.waitFor("the notification", () -> !notified().isEmpty());
        // A one-off alarm is switched off in the database once it has notified.
        assertFalse(AlarmTest.storedAlarms().get(0).isActive());
        // The alarm is still armed, yet firing it again adds no notification; the second text
        // comes only from 8:00.
        goOff("7:00");
        goOff("8:00");
        AppDriver.waitFor("the second notification", () -> notified().size() == 2);
        assertEquals(Set.of("Alarme da 7:00", "Alarme da 8:00"), new HashSet<>(notified()));
    }

    @Test
    public void bootArmsEveryStoredAlarmAgain() throws Exception {
        store("6:00", 6, today);
        store("22:00", 22, 0);
        AlarmRepository repository = new AlarmRepository(RuntimeEnvironment.getApplication());
        // The same hour and minute give the same request code, so these calls disarm both rows
        // without their codes.
        repository.cancelAlarm(RuntimeEnvironment.getApplication(), 6, 0);
        repository.cancelAlarm(RuntimeEnvironment.getApplication(), 22, 0);
        assertEquals(List.of(), AlarmTest.armedCodes());
        // Both the weekday alarm and the one-off alarm must come back armed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppDriver.waitFor("the alarms", () -> AlarmTest.alarmManager().getScheduledAlarms().size() == 2);
        assertEquals(Set.of("6:00", "22:00"), new HashSet<>(AlarmTest.armedCodes()));
    }
}
