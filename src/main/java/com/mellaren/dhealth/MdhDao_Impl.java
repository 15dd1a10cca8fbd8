package com.mellaren.dhealth;

import android.database.Cursor;

import androidx.room.j;
import androidx.room.m;
import androidx.room.p;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO over `mdht`. Each write calls b() and c() on __db before running its statement, and calls
 * r() only after the statement succeeds. g() sits in finally, so it runs even when the statement
 * throws.
 */
public final class MdhDao_Impl implements HealthDao {
  private final j __db;

  private final androidx.room.c_2<HealthRecord> __insertionAdapterOfHealthRecord;

  private final androidx.room.b_2<HealthRecord> __deletionAdapterOfHealthRecord;

  private final p __updateAdapterOfHealthRecord;

  private final p __preparedStmtOfClearAll;

  public MdhDao_Impl(final j __db) {
    this.__db = __db;
    this.__insertionAdapterOfHealthRecord = new androidx.room.c_2<HealthRecord>(__db) {
      @Override
      public String d() {
        // nullif(?, 0) binds a uid of 0 as NULL, so SQLite assigns the next AUTOINCREMENT id. A
        // nonzero uid is stored as given, and INSERT OR ABORT fails if that `_id` already exists.
        return "INSERT OR ABORT INTO `mdht` (`_id`,`type`,`millis`,`fValue`,`iValue`,`iValue2`,`sValue`,`notes`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void g(final b.p.a.f_2 stmt, final HealthRecord value) {
        stmt.u0(1, value.getUid());
        stmt.u0(2, value.getType());
        stmt.u0(3, value.getMillis());
        stmt.Q(4, value.getFloatValue());
        stmt.u0(5, value.getIntValue());
        stmt.u0(6, value.getIntValue2());
        // A null binds NULL, which the NOT NULL column rejects, so the insert aborts.
        if (value.getStringValue() == null) {
          stmt.O(7);
        } else {
          stmt.A(7, value.getStringValue());
        }
        if (value.getNotes() == null) {
          stmt.O(8);
        } else {
          stmt.A(8, value.getNotes());
        }
      }
    };
    this.__deletionAdapterOfHealthRecord = new androidx.room.b_2<HealthRecord>(__db) {
      @Override
      public String d() {
        // Matches on `_id` alone; the other fields of the record are ignored. A record whose id
        // has no row deletes nothing.
        return "DELETE FROM `mdht` WHERE `_id` = ?";
      }

      @Override
      public void g(final b.p.a.f_2 stmt, final HealthRecord value) {
        stmt.u0(1, value.getUid());
      }
    };
    this.__updateAdapterOfHealthRecord = new p(__db) {
      @Override
      public String d() {
        // Eight placeholders: the seven values in column order, then `_id` last. insertValues
        // binds in this same order, so reordering the SQL means reordering the binds.
        return "UPDATE mdht SET type =?,millis =?,fValue =?,iValue =?,iValue2 =?,sValue =?,notes =? WHERE _id = ?";
      }
    };
    this.__preparedStmtOfClearAll = new p(__db) {
      @Override
      public String d() {
        // Empties the table but keeps it. AUTOINCREMENT still remembers the highest id, so new
        // rows continue past it instead of restarting at 1.
        final String _query = "DELETE FROM mdht";
        return _query;
      }
    };
  }

  @Override
  public long insert(final HealthRecord value) {
    __db.b();
    __db.c();
    try {
      final long _result = __insertionAdapterOfHealthRecord.i(value);
      __db.r();
      return _result;
    } finally {
      __db.g();
    }
  }

  /**
   * Runs the UPDATE statement, not an insert. It rewrites the row whose `_id` equals key, and
   * changes nothing when no row has that key.
   */
  @Override
  public void insertValues(final long key, final int type, final long millis, final float vf,
      final int vi, final int vi2, final String vs, final String notes) {
    __db.b();
    final b.p.a.f_2 _stmt = __updateAdapterOfHealthRecord.a();
    int _argIndex = 1;
    _stmt.u0(_argIndex, type);
    _argIndex = 2;
    _stmt.u0(_argIndex, millis);
    _argIndex = 3;
    _stmt.Q(_argIndex, vf);
    _argIndex = 4;
    _stmt.u0(_argIndex, vi);
    _argIndex = 5;
    _stmt.u0(_argIndex, vi2);
    _argIndex = 6;
    if (vs == null) {
      _stmt.O(_argIndex);
    } else {
      _stmt.A(_argIndex, vs);
    }
    _argIndex = 7;
    if (notes == null) {
      _stmt.O(_argIndex);
    } else {
      _stmt.A(_argIndex, notes);
    }
    _argIndex = 8;
    // key goes last to fill the `WHERE _id = ?` placeholder at position 8.
    _stmt.u0(_argIndex, key);
    __db.c();
    try {
      _stmt.I();
      __db.r();
    } finally {
      __db.g();
      // The statement goes back to the object it came from in finally, also when execution throws.
      __updateAdapterOfHealthRecord.f(_stmt);
    }
  }

  @Override
  public void delete(final HealthRecord el) {
    __db.b();
    __db.c();
    try {
      __deletionAdapterOfHealthRecord.h(el);
      __db.r();
    } finally {
      __db.g();
    }
  }

  @Override
  public void clearAll() {
    __db.b();
    final b.p.a.f_2 _stmt = __preparedStmtOfClearAll.a();
    __db.c();
    try {
      _stmt.I();
      __db.r();
    } finally {
      __db.g();
      __preparedStmtOfClearAll.f(_stmt);
    }
  }

  @Override
  public void insertAll(final List<HealthRecord> list) {
    __db.b();
    __db.c();
    try {
      // The whole list is written between one c() and g() pair, so a failing row throws before r()
      // is reached.
      __insertionAdapterOfHealthRecord.h(list);
      __db.r();
    } finally {
      __db.g();
    }
  }

  /**
   * Despite the method name, this looks up by `_id`, not by millis. Returns null when no row
   * matches.
   */
  @Override
  public HealthRecord getByMillis(final long id) {
    final String _sql = "SELECT * FROM mdht WHERE _id =?";
    final m _statement = m.e(_sql, 1);
    int _argIndex = 1;
    _statement.u0(_argIndex, id);
    __db.b();
    final Cursor _cursor = androidx.room.s.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = androidx.room.s.b_2.b(_cursor, "_id");
      final int _cursorIndexOfType = androidx.room.s.b_2.b(_cursor, "type");
      final int _cursorIndexOfMillis = androidx.room.s.b_2.b(_cursor, "millis");
      final int _cursorIndexOfFloatValue = androidx.room.s.b_2.b(_cursor, "fValue");
      final int _cursorIndexOfIntValue = androidx.room.s.b_2.b(_cursor, "iValue");
      final int _cursorIndexOfIntValue2 = androidx.room.s.b_2.b(_cursor, "iValue2");
      final int _cursorIndexOfStringValue = androidx.room.s.b_2.b(_cursor, "sValue");
      final int _cursorIndexOfNotes = androidx.room.s.b_2.b(_cursor, "notes");
      final HealthRecord _result;
      // `_id` is the primary key, so at most one row can match.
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
      // The cursor is closed even if reading a column throws.
      _cursor.close();
      _statement.i();
    }
  }

  @Override
  public List<HealthRecord> getAll() {
    // Oldest first by millis. An empty table yields an empty list, never null.
    final String _sql = "SELECT * FROM mdht ORDER BY millis ASC";
    final m _statement = m.e(_sql, 0);
    __db.b();
    final Cursor _cursor = androidx.room.s.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = androidx.room.s.b_2.b(_cursor, "_id");
      final int _cursorIndexOfType = androidx.room.s.b_2.b(_cursor, "type");
      final int _cursorIndexOfMillis = androidx.room.s.b_2.b(_cursor, "millis");
      final int _cursorIndexOfFloatValue = androidx.room.s.b_2.b(_cursor, "fValue");
      final int _cursorIndexOfIntValue = androidx.room.s.b_2.b(_cursor, "iValue");
      final int _cursorIndexOfIntValue2 = androidx.room.s.b_2.b(_cursor, "iValue2");
      final int _cursorIndexOfStringValue = androidx.room.s.b_2.b(_cursor, "sValue");
      final int _cursorIndexOfNotes = androidx.room.s.b_2.b(_cursor, "notes");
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
      _statement.i();
    }
  }
}
