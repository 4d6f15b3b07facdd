/*
 * Declares the alarm data operations, each keyed by an alarm's code string: a live and a blocking
 * read of all alarms, a single lookup, insert, delete, and updates of the whole alarm or of one
 * flag.
 */
package br.org.velsaren.transmissao.roomdata;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface AlarmDao {
    // Replaces code, time and state of the alarm currently stored under oldcode.
    void updateAlarm(String oldcode, String newcode, int newhour, int newmin, Boolean newstate);

    LiveData<List<AlarmEntity>> getAllAlarms();

    List<AlarmEntity> getAllAlarmsSync();

    void insertAlarm(AlarmEntity alarm);

    /**
     * Returns null when no stored row has the given code.
     */
    AlarmEntity getAlarm(String code);

    void deleteAlarm(String code);

    void updateActive(String code, Boolean active);

    void updateSunday(String code, Boolean sunday);

    void updateMonday(String code, Boolean monday);

    void updateTuesday(String code, Boolean tuesday);

    void updateWednesday(String code, Boolean wednesday);

    void updateThursday(String code, Boolean thursday);

    void updateFriday(String code, Boolean friday);

    void updateSaturday(String code, Boolean saturday);

}
