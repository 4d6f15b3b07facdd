/*
 * Holds one process-wide Room database file named alarm_database and a shared four-thread
 * executor. The database is built on first request, under double-checked locking on the class.
 */
package br.org.velsaren.transmissao.roomdata;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AlarmRoomDatabase extends RoomDatabase {
    public abstract AlarmDao getAlarmDao();

    private static volatile AlarmRoomDatabase instance;
    /**
     * Fixed pool of four threads; no code in this class submits work to it.
     */
    static final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static AlarmRoomDatabase getDatabase(Context context) {
        if (instance==null) {
            synchronized (AlarmRoomDatabase.class) {
                if (instance==null) {
                    // The application context is used, so the singleton does not keep a caller's
                    // activity alive.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AlarmRoomDatabase.class, "alarm_database")
                            .build();
                }
            }
        }
        return instance;
    }
}
