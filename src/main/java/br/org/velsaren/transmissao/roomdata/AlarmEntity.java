/*
 * Plain holder for one stored alarm: AlarmRepository writes it through the DAO, and AlarmViewModel
 * hands lists of it to the alarms screen. The time is held twice, as hour and minute and inside
 * code, so both must change together, as AlarmRepository.openAlarm does through updateAlarm.
 */
package br.org.velsaren.transmissao.roomdata;

/**
 * One row of alarm_table. The code is the alarm's "H:MM" time string, which the DAO uses as its
 * key; active and the seven day flags are stored as 0/1 integers.
 */
public class AlarmEntity {
    private int id;
    /**
     * The hour has no padding and the minutes have two digits: 7:05 gives "7:05" and 21:00 gives
     * "21:00".
     */
    private String code;
    /**
     * hour and minute also form the AlarmManager request code hour * 100 + minute, so 7:05 becomes
     * 705.
     */
    private int hour;
    private int minute;
    private boolean active;
    /**
     * One flag per Calendar weekday. The tests set at most one and treat a row with none as a
     * one-off alarm.
     */
    private boolean sunday;
    private boolean monday;
    private boolean tuesday;
    private boolean wednesday;
    private boolean thursday;
    private boolean friday;
    private boolean saturday;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSunday() {
        return sunday;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public boolean isMonday() {
        return monday;
    }

    public void setMonday(boolean monday) {
        this.monday = monday;
    }

    public boolean isTuesday() {
        return tuesday;
    }

    public void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public boolean isWednesday() {
        return wednesday;
    }

    public void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }

    public boolean isThursday() {
        return thursday;
    }

    public void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    public boolean isFriday() {
        return friday;
    }

    public void setFriday(boolean friday) {
        this.friday = friday;
    }

    public boolean isSaturday() {
        return saturday;
    }

    public void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }
}
