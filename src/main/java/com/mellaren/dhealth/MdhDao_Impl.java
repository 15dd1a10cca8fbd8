/*
 * Reads and writes HealthRecord rows in the `mdht` table for the RoomDatabase passed to its
 * constructor. The constructor prepares four reusable statement holders: an insert adapter, a
 * delete-by-id adapter, an UPDATE statement and a delete-all statement. The write methods borrow
 * these holders, bind values and execute them. The reads build one-off queries, map each column by
 * name into HealthRecord's eight-argument constructor, and close the cursor and release the query
 * in finally. Every method calls assertNotSuspendingTransaction before touching the database and
 * runs synchronously on the caller's thread.
 */
package com.mellaren.dhealth;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO over `mdht`. Each write asserts and begins a transaction on __db before running its
 * statement, and marks it successful only after the statement succeeds. endTransaction() sits in
 * finally, so it runs even when the statement throws.
 */
public final class MdhDao_Impl implements HealthDao {
  private final RoomDatabase __db;

  /**
   * Its INSERT wraps the first parameter in nullif(?, 0), so a uid of 0 becomes NULL and SQLite
   * assigns the next AUTOINCREMENT id. For example, uid 0 gets a fresh id, while uid 17 is stored
   * as `_id` 17 and the insert aborts if that id already exists.
   */
  private final androidx.room.EntityInsertionAdapter<HealthRecord> __insertionAdapterOfHealthRecord;

  /**
   * Deletes by primary key only; the record's other fields play no part in choosing the row.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<HealthRecord> __deletionAdapterOfHealthRecord;

  /**
   * Holds the UPDATE that insertValues binds. Because it is a shared statement, repeated calls
   * reuse one compiled statement instead of preparing a new one each time.
   */
  private final SharedSQLiteStatement __updateAdapterOfHealthRecord;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public MdhDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHealthRecord = new androidx.room.EntityInsertionAdapter<HealthRecord>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order fixes the bind indexes below: 1 is `_id`, 2 to 6 are type, millis,
        // fValue, iValue and iValue2, 7 is sValue and 8 is notes.
        return "INSERT OR ABORT INTO `mdht` (`_id`,`type`,`millis`,`fValue`,`iValue`,`iValue2`,`sValue`,`notes`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement stmt, final HealthRecord value) {
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getMillis());
        // The float is widened to double for the REAL column, so a value such as 0.1f is stored as
        // 0.10000000149011612.
        stmt.bindDouble(4, value.getFloatValue());
        stmt.bindLong(5, value.getIntValue());
        stmt.bindLong(6, value.getIntValue2());
        if (value.getStringValue() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStringValue());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNotes());
        }
      }
    };
    this.__deletionAdapterOfHealthRecord = new androidx.room.EntityDeletionOrUpdateAdapter<HealthRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `mdht` WHERE `_id` = ?";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement stmt, final HealthRecord value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfHealthRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 7 are the new values in column order, and parameter 8 is the `_id` that
        // is matched. When no row has that id, nothing changes and no error is raised.
        return "UPDATE mdht SET type =?,millis =?,fValue =?,iValue =?,iValue2 =?,sValue =?,notes =? WHERE _id = ?";
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mdht";
        return _query;
      }
    };
  }

  @Override
  public long insert(final HealthRecord value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new rowid, which is the `_id` because the table's primary key is INTEGER. With
      // AUTOINCREMENT, if the highest id ever used is 5, a record with uid 0 gets 6, even after
      // row 5 has been deleted.
      final long _result = __insertionAdapterOfHealthRecord.insertAndReturnId(value);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites all seven value columns of the row whose `_id` equals key. It runs the UPDATE
   * statement, so a key with no row adds nothing.
   */
  @Override
  public void insertValues(final long key, final int type, final long millis, final float vf,
      final int vi, final int vi2, final String vs, final String notes) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. Binding happens before the transaction
    // begins, and release in finally returns the statement for the next caller.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __updateAdapterOfHealthRecord.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, millis);
    _argIndex = 3;
    _stmt.bindDouble(_argIndex, vf);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, vi);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, vi2);
    _argIndex = 6;
    if (vs == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, vs);
    }
    _argIndex = 7;
    if (notes == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, notes);
    }
    _argIndex = 8;
    // The key binds to the eighth placeholder, the one in the WHERE clause.
    _stmt.bindLong(_argIndex, key);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction, inside finally, so it goes back to the
      // holder even when executeUpdateDelete throws.
      __updateAdapterOfHealthRecord.release(_stmt);
    }
  }

  @Override
  public void delete(final HealthRecord el) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the record's uid into the DELETE. A uid that matches no row deletes nothing,
      // and no error is raised.
      __deletionAdapterOfHealthRecord.handle(el);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row but keeps the table. Because it is a plain DELETE, SQLite keeps the
      // AUTOINCREMENT counter, so new ids go on rising from their previous high.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public void insertAll(final List<HealthRecord> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written between one begin and end pair, so a failing row throws before the commit
      // is reached.
      __insertionAdapterOfHealthRecord.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The parameter is compared with `_id`, not with millis. The method returns the one matching
   * record, or null when none matches.
   */
  @Override
  public HealthRecord getByMillis(final long id) {
    final String _sql = "SELECT * FROM mdht WHERE _id =?";
    // The 1 sizes the pooled query for one bind argument. release in finally returns the query to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // With false the cursor is read directly rather than first copied into memory.
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once, by name, so the column order of SELECT * doesn't
      // matter. A missing column throws instead of silently reading the wrong one.
      final int _cursorIndexOfUid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "millis");
      final int _cursorIndexOfFloatValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fValue");
      final int _cursorIndexOfIntValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "iValue");
      final int _cursorIndexOfIntValue2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "iValue2");
      final int _cursorIndexOfStringValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sValue");
      final int _cursorIndexOfNotes = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final HealthRecord _result;
      // Because `_id` is the primary key, at most one row matches. When moveToFirst finds no row,
      // the result is null.
      if(_cursor.moveToFirst()) {
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final long _tmpMillis;
        _tmpMillis = _cursor.getLong(_cursorIndexOfMillis);
        final float _tmpFloatValue;
        _tmpFloatValue = _cursor.getFloat(_cursorIndexOfFloatValue);
        final int _tmpIntValue;
        _tmpIntValue = _cursor.getInt(_cursorIndexOfIntValue);
        final int _tmpIntValue2;
        _tmpIntValue2 = _cursor.getInt(_cursorIndexOfIntValue2);
        final String _tmpStringValue;
        _tmpStringValue = _cursor.getString(_cursorIndexOfStringValue);
        final String _tmpNotes;
        _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        _result = new HealthRecord(_tmpUid,_tmpType,_tmpMillis,_tmpFloatValue,_tmpIntValue,_tmpIntValue2,_tmpStringValue,_tmpNotes);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both happen even if mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HealthRecord> getAll() {
    // Rows come back oldest first by millis; rows with the same millis have no guaranteed order.
    // An empty table gives an empty list, never null.
    final String _sql = "SELECT * FROM mdht ORDER BY millis ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "millis");
      final int _cursorIndexOfFloatValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fValue");
      final int _cursorIndexOfIntValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "iValue");
      final int _cursorIndexOfIntValue2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "iValue2");
      final int _cursorIndexOfStringValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sValue");
      final int _cursorIndexOfNotes = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      // The list is sized to the cursor's row count so it doesn't grow while rows are added.
      final List<HealthRecord> _result = new ArrayList<HealthRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HealthRecord _item;
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final long _tmpMillis;
        _tmpMillis = _cursor.getLong(_cursorIndexOfMillis);
        final float _tmpFloatValue;
        _tmpFloatValue = _cursor.getFloat(_cursorIndexOfFloatValue);
        final int _tmpIntValue;
        _tmpIntValue = _cursor.getInt(_cursorIndexOfIntValue);
        final int _tmpIntValue2;
        _tmpIntValue2 = _cursor.getInt(_cursorIndexOfIntValue2);
        final String _tmpStringValue;
        _tmpStringValue = _cursor.getString(_cursorIndexOfStringValue);
        final String _tmpNotes;
        _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        _item = new HealthRecord(_tmpUid,_tmpType,_tmpMillis,_tmpFloatValue,_tmpIntValue,_tmpIntValue2,_tmpStringValue,_tmpNotes);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
