/*
 * Lists the stored alarms in an expandable list and adds new ones from a time picker. A LiveData
 * observer runs whenever the stored alarms change. Each time, it rebuilds the list of alarm codes
 * and a map from each code to its eight flag strings, then installs a new adapter that also
 * receives the repository. The observer, the group-expand listener and the add button share
 * expandedGroup, so at most one group is open and the open group is reopened after a refresh. A
 * new alarm is keyed by its "H:MM" code and stored and scheduled through the repository; it is
 * refused when that code is already listed.
 */
package br.org.velsaren.transmissao;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import br.org.velsaren.transmissao.alarmlist.AlarmExpandableListAdapter;
import br.org.velsaren.transmissao.roomdata.AlarmEntity;
import br.org.velsaren.transmissao.roomdata.AlarmRepository;
import br.org.velsaren.transmissao.roomdata.AlarmViewModel;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public class AlarmActivity extends AppCompatActivity {

    private ExpandableListView alarmListView;
    private ExpandableListAdapter adapter;
    /**
     * Alarm codes in the order the observer received them; the adapter's group positions follow
     * this order.
     */
    private List<String> alarmIds;
    private HashMap<String, List<String>> alarmTimes;
    /**
     * Position of the open group, or -1 when none is open.
     */
    private int expandedGroup = -1;

    private AlarmRepository alarmRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Alarmes");
        alarmListView = findViewById(R.id.alarm_expandableListView);
        alarmRepository = new AlarmRepository(getApplication());

        // Built with AndroidViewModelFactory because the view model takes the Application; the
        // instance is scoped to this activity.
        AlarmViewModel alarmViewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(AlarmViewModel.class);
        // Runs once on subscription and again after every change to the stored alarms, each time
        // replacing both collections and the adapter.
        alarmViewModel.getAllAlarmsLive().observe(this, entityList -> {
            alarmIds = new ArrayList<>();
            alarmTimes = new HashMap<>();
            for (AlarmEntity alarmEntity : Objects.requireNonNull(entityList)) {
                // The code serves as both list entry and map key, so two alarms with the same code
                // would share one map entry; the add path below refuses such duplicates.
                String time = alarmEntity.getCode();
                alarmIds.add(time);
                // Values are positional: index 0 the active flag, then the day flags from Sunday
                // to Saturday.
                List<String> dayOfWeek = new ArrayList<>();
                dayOfWeek.add(String.valueOf(alarmEntity.isActive()));
                dayOfWeek.add(String.valueOf(alarmEntity.isSunday()));
                dayOfWeek.add(String.valueOf(alarmEntity.isMonday()));
                dayOfWeek.add(String.valueOf(alarmEntity.isTuesday()));
                dayOfWeek.add(String.valueOf(alarmEntity.isWednesday()));
                dayOfWeek.add(String.valueOf(alarmEntity.isThursday()));
                dayOfWeek.add(String.valueOf(alarmEntity.isFriday()));
                dayOfWeek.add(String.valueOf(alarmEntity.isSaturday()));
                alarmTimes.put(time, dayOfWeek);
            }
            // With no alarms nothing is set, and the view keeps whatever adapter it had.
            if (alarmIds.size() > 0) {
                adapter = new AlarmExpandableListAdapter(getApplicationContext(), alarmRepository, alarmIds, alarmTimes);
                alarmListView.setAdapter(adapter);
                if (alarmIds.size() == 1) {
                    expandedGroup = 0;
                }
                // The saved position is reused only while it still fits. With three alarms and
                // group 2 open, a deletion leaves two, 2 is not below 2, and nothing is expanded.
                if (expandedGroup != -1 && expandedGroup < alarmIds.size()) {
                    if (alarmIds.size() == 1) {
                        alarmListView.expandGroup(0);
                    } else {
                        alarmListView.expandGroup(expandedGroup);
                    }
                }
            }
        });
        // keep only one group expanded at a time
        alarmListView.setOnGroupExpandListener(groupPosition -> {
            if (expandedGroup != -1 && groupPosition != expandedGroup) {
                alarmListView.collapseGroup(expandedGroup);
            }
            expandedGroup = groupPosition;
        });
        FloatingActionButton addAlarm = findViewById(R.id.addAlarm);
        addAlarm.setOnClickListener(view -> {
            // Cleared so that the refresh after this insert opens no group, unless the new alarm
            // is the only one.
            expandedGroup = -1;
            String timeZone = "America/Sao_Paulo";
            // The picker starts at the current hour and minute in the America/Sao_Paulo time zone,
            // whatever zone the device uses.
            Calendar mcurrentTime = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            mcurrentTime.set(Calendar.HOUR_OF_DAY, hour);
            mcurrentTime.set(Calendar.MINUTE, minute);
            TimePickerDialog mTimePicker;
            mTimePicker = new TimePickerDialog(AlarmActivity.this, (timePicker, selectedHour, selectedMinute) -> {
                // The hour is not padded and the minute is: 7 and 5 give "7:05", while 14 and 30
                // give "14:30". This string is the alarm's identity.
                String time = selectedHour + ":" + ((selectedMinute < 10) ? "0" + selectedMinute : String.valueOf(selectedMinute));
                AlarmEntity newAlarmEntity = new AlarmEntity();
                newAlarmEntity.setCode(time);
                newAlarmEntity.setHour(selectedHour);
                newAlarmEntity.setMinute(selectedMinute);
                newAlarmEntity.setActive(true);
                newAlarmEntity.setSunday(false);
                newAlarmEntity.setMonday(false);
                newAlarmEntity.setTuesday(false);
                newAlarmEntity.setWednesday(false);
                newAlarmEntity.setThursday(false);
                newAlarmEntity.setFriday(false);
                newAlarmEntity.setSaturday(false);
                // Checked against alarmIds from the latest observer run.
                if (alarmIds.contains(newAlarmEntity.getCode())) {
                    Toast.makeText(getApplicationContext(), "Já existe um Alarme nesse horário!", Toast.LENGTH_SHORT).show();
                } else {
                    // Both storing and scheduling go through the repository, with the same code,
                    // hour and minute.
                    alarmRepository.insert(newAlarmEntity);
                    alarmRepository.scheduleAlarm(this, time, selectedHour, selectedMinute);
                }
            }, hour, minute, true);
            mTimePicker.show();
        });
        addAlarm.hide();
        addAlarm.show();
    }
}
