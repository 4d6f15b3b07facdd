/*
 * Implements the alarm DAO on the SQLite table alarm_table through Room. Every write uses a
 * statement compiled once in the constructor and held in a final field. Each write method binds
 * its arguments, runs the statement inside its own transaction, then releases the statement in a
 * finally block so it can be reused. Reads build a one-off query and map each cursor row to an
 * AlarmEntity by column name, turning stored 0/1 integers back into booleans. Every DAO method
 * except getAllAlarms asserts it is off the main thread; getAllAlarms instead returns LiveData
 * that reruns its query whenever the table changes.
 */
package br.org.velsaren.transmissao.roomdata;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AlarmDaoImpl implements AlarmDao {
  /**
   * Owns the connection and the transactions; every statement below is tied to it.
   */
  private final RoomDatabase database;

  /**
   * Insert statement whose bind method fills its twelve placeholders from an entity, in column
   * order.
   */
  private final EntityInsertionAdapter<AlarmEntity> insertionAdapter;

  /**
   * Shared compiled statements, one per write. acquire hands out the shared statement and release
   * gives it back, so each method releases exactly once, after it has executed.
   */
  private final SharedSQLiteStatement deleteAlarmAdapter;

  private final SharedSQLiteStatement updateAlarmAdapter;

  /**
   * updateActive and the seven day updates each set one 0/1 column on every row that matches a
   * code.
   */
  private final SharedSQLiteStatement updateActiveAdapter;

  private final SharedSQLiteStatement updateSundayAdapter;

  private final SharedSQLiteStatement updateMondayAdapter;

  private final SharedSQLiteStatement updateTuesdayAdapter;

  private final SharedSQLiteStatement updateWednesdayAdapter;

  private final SharedSQLiteStatement updateThursdayAdapter;

  private final SharedSQLiteStatement updateFridayAdapter;

  private final SharedSQLiteStatement updateSaturdayAdapter;

  public AlarmDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<AlarmEntity>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id;
        // any other id is stored as given. OR IGNORE skips, without an error, a row whose id is
        // already taken, so inserting such an entity leaves the table unchanged. Codes carry no
        // unique constraint, so a repeated code adds a second row.
        return "INSERT OR IGNORE INTO `alarm_table` (`id`,`code`,`hour`,`minute`,`active`,`sunday`,`monday`,`tuesday`,`wednesday`,`thursday`,`friday`,`saturday`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmEntity value) {
        // The id is bound as-is; a value of 0 asks for a new id through the nullif in the query.
        stmt.bindLong(1, value.getId());
        // code is the only nullable column, so it is the only field that needs a null check here.
        if (value.getCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCode());
        }
        stmt.bindLong(3, value.getHour());
        stmt.bindLong(4, value.getMinute());
        final int _tmp;
        // Booleans are stored as 1 or 0; the read methods map any nonzero value back to true.
        _tmp = value.isActive() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSunday() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isMonday() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isTuesday() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isWednesday() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isThursday() ? 1 : 0;
        stmt.bindLong(10, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isFriday() ? 1 : 0;
        stmt.bindLong(11, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isSaturday() ? 1 : 0;
        stmt.bindLong(12, _tmp_7);
      }
    };
    this.deleteAlarmAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // IN with one placeholder matches the same rows as code = ?, so every row with that code
        // is deleted, duplicates included.
        final String _query = "DELETE FROM alarm_table WHERE code IN(?)";
        return _query;
      }
    };
    this.updateAlarmAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The first four placeholders take the new values and the fifth takes the old code in the
        // WHERE clause; every row that shares the old code gets the same new values.
        final String _query = "UPDATE alarm_table SET code = ?, hour = ?, minute = ?, active = ? WHERE code = ?";
        return _query;
      }
    };
    this.updateActiveAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // A code that matches no row makes this a no-op, not an error.
        final String _query = "UPDATE alarm_table SET active = ? WHERE code = ?";
        return _query;
      }
    };
    this.updateSundayAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE alarm_table SET sunday = ? WHERE code = ?";
        return _query;
      }
    };
    this.updateMondayAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE alarm_table SET monday = ? WHERE code = ?";
        return _query;
      }
    };
    this.updateTuesdayAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE alarm_table SET tuesday = ? WHERE code = ?";
        return _query;
      }
    };
    this.updateWednesdayAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE alarm_table SET wednesday = ? WHERE code = ?";
        return _query;
      }
    };
    this.updateThursdayAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE alarm_table SET thursday = ? WHERE code = ?";
        return _query;
      }
    };
    this.updateFridayAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE alarm_table SET friday = ? WHERE code = ?";
        return _query;
      }
    };
    this.updateSaturdayAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE alarm_table SET saturday = ? WHERE code = ?";
        return _query;
      }
    };
  }

  /**
   * Binds the four new values, then the old code as parameter 5, before it opens the transaction.
   * A null newcode stores NULL in code. A null newstate binds NULL into the NOT NULL active
   * column, so when a row matches, the update throws and the transaction ends without being marked
   * successful.
   */
  @Override
  public void updateAlarm(String oldcode, String newcode, int newhour, int newmin,
      Boolean newstate) {
    // Throws when called on the main thread, so callers must run it on a background thread.
    database.assertNotMainThread();
    final SupportSQLiteStatement _stmt = updateAlarmAdapter.acquire();
    int _argIndex = 1;
    if (newcode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newcode);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, newhour);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, newmin);
    _argIndex = 4;
    final Integer _tmp;
    // The Boolean is boxed, so null is passed on as SQL NULL instead of becoming false.
    if (newstate == null) {
      _tmp = null;
    } else {
      _tmp = newstate ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 5;
    // A null oldcode makes the WHERE clause code = NULL, which is never true, so no row is
    // updated.
    if (oldcode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oldcode);
    }
    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the change back.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Release happens in finally so the shared statement is returned even when the update fails;
      // without it, later acquires could not reuse it.
      updateAlarmAdapter.release(_stmt);
    }
  }

  /**
   * Builds the query once and returns LiveData from the invalidation tracker. The callable runs on
   * Room's query executor each time the LiveData becomes active or alarm_table changes, which is
   * why this method has no main-thread check.
   */
  @Override
  public LiveData<List<AlarmEntity>> getAllAlarms() {
    // Sorting is by hour only: alarms at 7:30 and 7:05 both have hour 7 and may come back in
    // either order, because minute is not in the ORDER BY.
    final String _sql = "SELECT * FROM alarm_table ORDER BY hour ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query runs without a wrapping transaction. Only alarm_table is observed, so
    // each write made by this class triggers a fresh list.
    return database.getInvalidationTracker().createLiveData(new String[] {"alarm_table"}, false, new Callable<List<AlarmEntity>>() {
      @Override
      public List<AlarmEntity> call() throws Exception {
        // A new cursor is opened on each run and closed in finally, while the statement stays open
        // for later runs.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are found by name, so their position in SELECT * does not matter; a missing
          // column makes getColumnIndexOrThrow throw IllegalArgumentException.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
          final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfSunday = CursorUtil.getColumnIndexOrThrow(_cursor, "sunday");
          final int _cursorIndexOfMonday = CursorUtil.getColumnIndexOrThrow(_cursor, "monday");
          final int _cursorIndexOfTuesday = CursorUtil.getColumnIndexOrThrow(_cursor, "tuesday");
          final int _cursorIndexOfWednesday = CursorUtil.getColumnIndexOrThrow(_cursor, "wednesday");
          final int _cursorIndexOfThursday = CursorUtil.getColumnIndexOrThrow(_cursor, "thursday");
          final int _cursorIndexOfFriday = CursorUtil.getColumnIndexOrThrow(_cursor, "friday");
          final int _cursorIndexOfSaturday = CursorUtil.getColumnIndexOrThrow(_cursor, "saturday");
          // The list is sized from the row count; an empty table gives an empty list, never null.
          final List<AlarmEntity> _result = new ArrayList<AlarmEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AlarmEntity _item;
            _item = new AlarmEntity();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpCode;
            // getString returns null for a NULL code, so an entity may carry a null code.
            _tmpCode = _cursor.getString(_cursorIndexOfCode);
            _item.setCode(_tmpCode);
            final int _tmpHour;
            _tmpHour = _cursor.getInt(_cursorIndexOfHour);
            _item.setHour(_tmpHour);
            final int _tmpMinute;
            _tmpMinute = _cursor.getInt(_cursorIndexOfMinute);
            _item.setMinute(_tmpMinute);
            final boolean _tmpActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            // Any nonzero stored value reads back as true and 0 reads back as false.
            _tmpActive = _tmp != 0;
            _item.setActive(_tmpActive);
            final boolean _tmpSunday;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSunday);
            _tmpSunday = _tmp_1 != 0;
            _item.setSunday(_tmpSunday);
            final boolean _tmpMonday;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfMonday);
            _tmpMonday = _tmp_2 != 0;
            _item.setMonday(_tmpMonday);
            final boolean _tmpTuesday;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfTuesday);
            _tmpTuesday = _tmp_3 != 0;
            _item.setTuesday(_tmpTuesday);
            final boolean _tmpWednesday;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfWednesday);
            _tmpWednesday = _tmp_4 != 0;
            _item.setWednesday(_tmpWednesday);
            final boolean _tmpThursday;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfThursday);
            _tmpThursday = _tmp_5 != 0;
            _item.setThursday(_tmpThursday);
            final boolean _tmpFriday;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfFriday);
            _tmpFriday = _tmp_6 != 0;
            _item.setFriday(_tmpFriday);
            final boolean _tmpSaturday;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfSaturday);
            _tmpSaturday = _tmp_7 != 0;
            _item.setSaturday(_tmpSaturday);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is shared by every run of the LiveData, so it is released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Sets wednesday to 1 or 0 on every row with the given code. As in the other single-flag
   * updates, binding happens before the transaction and the statement is released in finally.
   */
  @Override
  public void updateWednesday(String code, Boolean wednesday) {
    database.assertNotMainThread();
    final SupportSQLiteStatement _stmt = updateWednesdayAdapter.acquire();
    int _argIndex = 1;
    final Integer _tmp;
    // A null flag binds NULL into a NOT NULL column, so the update throws when a row matches and
    // the transaction rolls back.
    if (wednesday == null) {
      _tmp = null;
    } else {
      _tmp = wednesday ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    // A null code matches no row, because code = NULL is never true in SQL.
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateWednesdayAdapter.release(_stmt);
    }
  }

  /**
   * The insertion adapter acquires, binds and releases its own statement, and the transaction here
   * lets a failure roll the insert back. A row skipped by OR IGNORE is not an error, so the caller
   * gets no sign that nothing was stored.
   */
  @Override
  public void insertAlarm(AlarmEntity alarm) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      insertionAdapter.insert(alarm);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Runs a one-off lookup and maps only the first row; when several rows share a code, SQLite
   * decides which of them comes back.
   */
  @Override
  public AlarmEntity getAlarm(String code) {
    final String _sql = "SELECT * FROM alarm_table WHERE code IN(?)";
    // 1 is the number of bound arguments. This query is not reused, so it is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code binds NULL, and code IN(NULL) matches nothing, so the method returns null.
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    // The main-thread check comes after binding but before any database access.
    database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
      final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfSunday = CursorUtil.getColumnIndexOrThrow(_cursor, "sunday");
      final int _cursorIndexOfMonday = CursorUtil.getColumnIndexOrThrow(_cursor, "monday");
      final int _cursorIndexOfTuesday = CursorUtil.getColumnIndexOrThrow(_cursor, "tuesday");
      final int _cursorIndexOfWednesday = CursorUtil.getColumnIndexOrThrow(_cursor, "wednesday");
      final int _cursorIndexOfThursday = CursorUtil.getColumnIndexOrThrow(_cursor, "thursday");
      final int _cursorIndexOfFriday = CursorUtil.getColumnIndexOrThrow(_cursor, "friday");
      final int _cursorIndexOfSaturday = CursorUtil.getColumnIndexOrThrow(_cursor, "saturday");
      final AlarmEntity _result;
      // With no matching row, _result stays null instead of the method throwing.
      if(_cursor.moveToFirst()) {
        _result = new AlarmEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _result.setCode(_tmpCode);
        final int _tmpHour;
        _tmpHour = _cursor.getInt(_cursorIndexOfHour);
        _result.setHour(_tmpHour);
        final int _tmpMinute;
        _tmpMinute = _cursor.getInt(_cursorIndexOfMinute);
        _result.setMinute(_tmpMinute);
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        _result.setActive(_tmpActive);
        final boolean _tmpSunday;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSunday);
        _tmpSunday = _tmp_1 != 0;
        _result.setSunday(_tmpSunday);
        final boolean _tmpMonday;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMonday);
        _tmpMonday = _tmp_2 != 0;
        _result.setMonday(_tmpMonday);
        final boolean _tmpTuesday;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfTuesday);
        _tmpTuesday = _tmp_3 != 0;
        _result.setTuesday(_tmpTuesday);
        final boolean _tmpWednesday;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfWednesday);
        _tmpWednesday = _tmp_4 != 0;
        _result.setWednesday(_tmpWednesday);
        final boolean _tmpThursday;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfThursday);
        _tmpThursday = _tmp_5 != 0;
        _result.setThursday(_tmpThursday);
        final boolean _tmpFriday;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfFriday);
        _tmpFriday = _tmp_6 != 0;
        _result.setFriday(_tmpFriday);
        final boolean _tmpSaturday;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfSaturday);
        _tmpSaturday = _tmp_7 != 0;
        _result.setSaturday(_tmpSaturday);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes every row whose code equals the argument; a code with no rows, or a null code, deletes
   * nothing.
   */
  @Override
  public void deleteAlarm(String code) {
    database.assertNotMainThread();
    final SupportSQLiteStatement _stmt = deleteAlarmAdapter.acquire();
    int _argIndex = 1;
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAlarmAdapter.release(_stmt);
    }
  }

  /**
   * Same flow as updateWednesday, applied to the monday column.
   */
  @Override
  public void updateMonday(String code, Boolean monday) {
    database.assertNotMainThread();
    final SupportSQLiteStatement _stmt = updateMondayAdapter.acquire();
    int _argIndex = 1;
    final Integer _tmp;
    if (monday == null) {
      _tmp = null;
    } else {
      _tmp = monday ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateMondayAdapter.release(_stmt);
    }
  }

  /**
   * Same flow as updateWednesday, applied to the thursday column.
   */
  @Override
  public void updateThursday(String code, Boolean thursday) {
    database.assertNotMainThread();
    final SupportSQLiteStatement _stmt = updateThursdayAdapter.acquire();
    int _argIndex = 1;
    final Integer _tmp;
    if (thursday == null) {
      _tmp = null;
    } else {
      _tmp = thursday ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateThursdayAdapter.release(_stmt);
    }
  }

  /**
   * Same flow as updateWednesday, applied to the sunday column.
   */
  @Override
  public void updateSunday(String code, Boolean sunday) {
    database.assertNotMainThread();
    final SupportSQLiteStatement _stmt = updateSundayAdapter.acquire();
    int _argIndex = 1;
    final Integer _tmp;
    if (sunday == null) {
      _tmp = null;
    } else {
      _tmp = sunday ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateSundayAdapter.release(_stmt);
    }
  }

  /**
   * Same flow as updateWednesday, applied to the saturday column.
   */
  @Override
  public void updateSaturday(String code, Boolean saturday) {
    database.assertNotMainThread();
    final SupportSQLiteStatement _stmt = updateSaturdayAdapter.acquire();
    int _argIndex = 1;
    final Integer _tmp;
    if (saturday == null) {
      _tmp = null;
    } else {
      _tmp = saturday ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateSaturdayAdapter.release(_stmt);
    }
  }

  /**
   * Same flow as updateWednesday, applied to the tuesday column.
   */
  @Override
  public void updateTuesday(String code, Boolean tuesday) {
    database.assertNotMainThread();
    final SupportSQLiteStatement _stmt = updateTuesdayAdapter.acquire();
    int _argIndex = 1;
    final Integer _tmp;
    if (tuesday == null) {
      _tmp = null;
    } else {
      _tmp = tuesday ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateTuesdayAdapter.release(_stmt);
    }
  }

  /**
   * Blocking form of getAllAlarms, with the same SQL and row mapping. It runs once on the caller's
   * thread and returns a new list of new entities, which later writes do not change. It releases
   * its query in finally because nothing reuses it.
   */
  @Override
  public List<AlarmEntity> getAllAlarmsSync() {
    final String _sql = "SELECT * FROM alarm_table ORDER BY hour ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
      final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfSunday = CursorUtil.getColumnIndexOrThrow(_cursor, "sunday");
      final int _cursorIndexOfMonday = CursorUtil.getColumnIndexOrThrow(_cursor, "monday");
      final int _cursorIndexOfTuesday = CursorUtil.getColumnIndexOrThrow(_cursor, "tuesday");
      final int _cursorIndexOfWednesday = CursorUtil.getColumnIndexOrThrow(_cursor, "wednesday");
      final int _cursorIndexOfThursday = CursorUtil.getColumnIndexOrThrow(_cursor, "thursday");
      final int _cursorIndexOfFriday = CursorUtil.getColumnIndexOrThrow(_cursor, "friday");
      final int _cursorIndexOfSaturday = CursorUtil.getColumnIndexOrThrow(_cursor, "saturday");
      // With no rows the loop never runs, and the method returns an empty list.
      final List<AlarmEntity> _result = new ArrayList<AlarmEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AlarmEntity _item;
        _item = new AlarmEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final int _tmpHour;
        _tmpHour = _cursor.getInt(_cursorIndexOfHour);
        _item.setHour(_tmpHour);
        final int _tmpMinute;
        _tmpMinute = _cursor.getInt(_cursorIndexOfMinute);
        _item.setMinute(_tmpMinute);
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        _item.setActive(_tmpActive);
        final boolean _tmpSunday;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSunday);
        _tmpSunday = _tmp_1 != 0;
        _item.setSunday(_tmpSunday);
        final boolean _tmpMonday;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMonday);
        _tmpMonday = _tmp_2 != 0;
        _item.setMonday(_tmpMonday);
        final boolean _tmpTuesday;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfTuesday);
        _tmpTuesday = _tmp_3 != 0;
        _item.setTuesday(_tmpTuesday);
        final boolean _tmpWednesday;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfWednesday);
        _tmpWednesday = _tmp_4 != 0;
        _item.setWednesday(_tmpWednesday);
        final boolean _tmpThursday;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfThursday);
        _tmpThursday = _tmp_5 != 0;
        _item.setThursday(_tmpThursday);
        final boolean _tmpFriday;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfFriday);
        _tmpFriday = _tmp_6 != 0;
        _item.setFriday(_tmpFriday);
        final boolean _tmpSaturday;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfSaturday);
        _tmpSaturday = _tmp_7 != 0;
        _item.setSaturday(_tmpSaturday);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same flow as updateWednesday, applied to the friday column.
   */
  @Override
  public void updateFriday(String code, Boolean friday) {
    database.assertNotMainThread();
    final SupportSQLiteStatement _stmt = updateFridayAdapter.acquire();
    int _argIndex = 1;
    final Integer _tmp;
    if (friday == null) {
      _tmp = null;
    } else {
      _tmp = friday ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateFridayAdapter.release(_stmt);
    }
  }

  /**
   * Changes only the active flag of rows with the code and leaves time and days as they are;
   * updateAlarm changes time and active together.
   */
  @Override
  public void updateActive(String code, Boolean active) {
    database.assertNotMainThread();
    final SupportSQLiteStatement _stmt = updateActiveAdapter.acquire();
    int _argIndex = 1;
    final Integer _tmp;
    if (active == null) {
      _tmp = null;
    } else {
      _tmp = active ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateActiveAdapter.release(_stmt);
    }
  }
}
