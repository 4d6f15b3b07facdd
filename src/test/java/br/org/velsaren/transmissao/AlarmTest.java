/*
 * Drives AlarmActivity in Robolectric by clicking its views and answering its TimePickerDialog. It
 * then checks three places: the rows read back from the database, the alarms armed in the shadow
 * AlarmManager, and the groups the expandable list shows. AlarmBroadcastReceiverTest uses the
 * static helpers too. Database calls go through offMain and waits go through AppDriver.waitFor,
 * because the DAO's writes and the list's LiveData updates arrive asynchronously.
 */
package br.org.velsaren.transmissao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Switch;

import br.org.velsaren.transmissao.roomdata.AlarmEntity;
import br.org.velsaren.transmissao.roomdata.AlarmRoomDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The alarms screen, as the web radio's button opens it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private AlarmActivity alarms;

    /** Runs a database call off the main thread, which the DAO requires, and waits for it. */
    static <T> T offMain(Callable<T> call) throws Exception {
        // Each call makes a new single-thread executor. get blocks until the call ends and
        // rethrows any failure wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    static List<AlarmEntity> storedAlarms() throws Exception {
        // The synchronous query reads the rows at once, unlike the LiveData the screen observes.
        return offMain(() -> AlarmRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).getAlarmDao().getAllAlarmsSync());
    }

    static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The codes of the armed alarms, each checked to deliver "RUN_ALARM" at its hour in São Paulo. */
    static List<String> armedCodes() {
        List<String> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals("RUN_ALARM", intent.getAction());
            String code = intent.getStringExtra("code");
            Calendar at = Calendar.getInstance(TimeZone.getTimeZone("America/Sao_Paulo"));
            at.setTimeInMillis(alarm.triggerAtTime);
            // The trigger time is formatted back the way a code is built, with the hour unpadded
            // and the minute in two digits: a trigger at 07:05 São Paulo time gives "7:05".
            assertEquals(code, at.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", at.get(Calendar.MINUTE)));
            // The trigger lies at most one day ahead, as scheduleAlarm arms for today or tomorrow.
            assertTrue(alarm.triggerAtTime - System.currentTimeMillis() <= 24 * 3600 * 1000L);
            codes.add(code);
        }
        return codes;
    }

    @Before
    public void setUp() throws Exception {
        offMain(() -> {
            AlarmRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
            return null;
        });
        // setup runs create, start and resume, so the screen begins observing the emptied table.
        alarms = Robolectric.buildActivity(AlarmActivity.class).setup().get();
    }

    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime changes the dialog's fields; the positive button then calls the app's
        // time-set listener.
        picker.updateTime(hour, minute);
        AppDriver.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static List<String> listed(AlarmActivity screen) {
        List<String> times = new ArrayList<>();
        ExpandableListAdapter adapter = ((ExpandableListView) screen.findViewById(R.id.alarm_expandableListView)).getExpandableListAdapter();
        // The adapter is null until the screen sets one, and that counts as an empty list.
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            times.add((String) adapter.getGroup(i));
        }
        return times;
    }

    private void add(int hour, int minute, String time) {
        AppDriver.click(alarms.findViewById(R.id.addAlarm));
        pickTime(hour, minute);
        // Also waits for a row's title view, so later clicks on row views find one.
        AppDriver.waitFor(time + " in the list", () -> listed(alarms).contains(time)
                && alarms.findViewById(R.id.listTitle) != null);
    }

    @Test
    public void addingListsAndArmsTheAlarmAndTheSameTimeAgainOnlyToasts() throws Exception {
        add(7, 5, "7:05");
        assertEquals(List.of("7:05"), armedCodes());
        assertTrue(storedAlarms().get(0).isActive());

        // Picking the same time again must only show a toast: there must be no second row and no
        // second armed alarm.
        AppDriver.click(alarms.findViewById(R.id.addAlarm));
        pickTime(7, 5);
        assertEquals("Já existe um Alarme nesse horário!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, storedAlarms().size());
        assertEquals(1, alarmManager().getScheduledAlarms().size());
    }

    @Test
    public void aDayButtonAndTheSwitchPersistAcrossReopening() throws Exception {
        add(19, 30, "19:30");
        assertFalse(alarms.findViewById(R.id.mondayButton).isSelected());
        // the tapped day shows its new state at once, before the list reloads
        alarms.findViewById(R.id.mondayButton).performClick();
        assertTrue(alarms.findViewById(R.id.mondayButton).isSelected());
        AppDriver.click(alarms.findViewById(R.id.switchActiveButton));
        AppDriver.waitFor("the stored change", () -> {
            try {
                AlarmEntity alarm = storedAlarms().get(0);
                return alarm.isMonday() && !alarm.isActive();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Only the tapped day changed.
        assertFalse(storedAlarms().get(0).isTuesday());

        // A new instance has only the database to go by, so its buttons prove that the changes
        // were stored.
        AlarmActivity reopened = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        AppDriver.waitFor("the list", () -> reopened.findViewById(R.id.mondayButton) != null);
        assertTrue(reopened.findViewById(R.id.mondayButton).isSelected());
        assertFalse(reopened.findViewById(R.id.sundayButton).isSelected());
        assertFalse(((Switch) reopened.findViewById(R.id.switchActiveButton)).isChecked());
    }

    @Test
    public void tappingTheTimeMovesTheAlarm() throws Exception {
        add(7, 5, "7:05");
        // Tapping the time opens the picker through AlarmRepository.openAlarm.
        AppDriver.click(alarms.findViewById(R.id.listTitle));
        pickTime(8, 30);
        AppDriver.waitFor("the new time", () -> listed(alarms).equals(List.of("8:30")));
        AlarmEntity alarm = storedAlarms().get(0);
        assertEquals(8, alarm.getHour());
        assertEquals(30, alarm.getMinute());
        // The 7:05 alarm has been cancelled, and only the new time is armed.
        assertEquals(List.of("8:30"), armedCodes());
    }

    @Test
    public void deletingRemovesTheRowAndItsAlarmAndLeavesTheOtherSwitches() throws Exception {
        add(7, 5, "7:05");
        add(8, 0, "8:00");
        add(21, 0, "21:00");
        ExpandableListView list = alarms.findViewById(R.id.alarm_expandableListView);
        // Switches off the second row, 8:00, which is also the stored row at index 1.
        AppDriver.click(list.getChildAt(1).findViewById(R.id.switchActiveButton));
        AppDriver.waitFor("8:00 switched off", () -> {
            try {
                return !storedAlarms().get(1).isActive() && !((Switch) list.getChildAt(1).findViewById(R.id.switchActiveButton)).isChecked();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // findViewById returns the first delete button in the hierarchy, the one in the 7:05 row.
        AppDriver.click(alarms.findViewById(R.id.deleteButton));
        AppDriver.waitFor("the deletion", () -> {
            try {
                return storedAlarms().size() == 2 && listed(alarms).equals(List.of("8:00", "21:00"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(Set.of("8:00", "21:00"), new HashSet<>(armedCodes()));
        assertEquals("8:00", storedAlarms().get(0).getCode());
        assertFalse(storedAlarms().get(0).isActive());
        // After the deletion each remaining row keeps its own switch state: 8:00 is off and 21:00
        // is on.
        assertTrue(storedAlarms().get(1).isActive());
    }
}
