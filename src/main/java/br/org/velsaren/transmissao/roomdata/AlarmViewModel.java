package br.org.velsaren.transmissao.roomdata;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Gives AlarmActivity the stored alarms as LiveData, refreshed on every change to alarm_table.
 */
public class AlarmViewModel extends AndroidViewModel {
    private final LiveData<List<AlarmEntity>> allAlarms;

    public AlarmViewModel(@NonNull Application application) {
        super(application);
        allAlarms = AlarmRoomDatabase.getDatabase(application).getAlarmDao().getAllAlarms();
    }

    public LiveData<List<AlarmEntity>> getAllAlarmsLive() {
        return allAlarms;
    }
}
