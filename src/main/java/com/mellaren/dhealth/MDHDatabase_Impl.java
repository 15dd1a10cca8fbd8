/*
 * Opens and checks the SQLite schema for a single table, `mdht`, tracks changes to it, and hands
 * out one lazily created HealthDao. createOpenHelper builds a RoomOpenHelper delegate at schema
 * version 2 that creates, drops and validates the table and passes lifecycle events to any
 * registered RoomDatabase callbacks. The open helper itself comes from the factory in the supplied
 * configuration. clearAllTables and healthDao both work through this same RoomDatabase instance,
 * so the DAO shares its open helper and its transactions.
 */
package com.mellaren.dhealth;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class MDHDatabase_Impl extends MDHDatabase {

  /**
   * volatile so that the double-checked lock in healthDao publishes a fully built DAO to other
   * threads.
   */
  private volatile HealthDao mdhDao;

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // With no shadow tables and no views, the tracker watches only the table name passed as the
    // last argument.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "mdht");
  }

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
    // RoomOpenHelper compares 2 with the on-disk schema version to decide whether migrations run.
    // It checks the first hash string against the identity hash stored in room_master_table, and
    // accepts the second as an alternative.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // This column list must match the TableInfo built in onValidateSchema one column at a
        // time, or the next open fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mdht` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `millis` INTEGER NOT NULL, `fValue` REAL NOT NULL, `iValue` INTEGER NOT NULL, `iValue2` INTEGER NOT NULL, `sValue` TEXT NOT NULL, `notes` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash that later opens read back. It has to stay equal to the
        // first hash string passed to the helper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7d292924987573acf974f3afb945a67d')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Only `mdht` is dropped here; room_master_table stays. The registered callbacks are then
        // told that a destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `mdht`");
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Stores the open handle before the tracker and the callbacks run, so that they see a
        // usable database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Runs once migrations finish and removes any full-text-search sync triggers that are
        // still in the database.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Each Column takes a name, a type, a not-null flag, a primary-key position (1 only for
        // `_id`, 0 for the rest), no default value, and a created-from flag. All eight are not
        // null, which matches the CREATE statement.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsMdht = new HashMap<String, androidx.room.util.TableInfo.Column>(8);
        _columnsMdht.put("_id", new androidx.room.util.TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsMdht.put("type", new androidx.room.util.TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsMdht.put("millis", new androidx.room.util.TableInfo.Column("millis", "INTEGER", true, 0, null, 1));
        _columnsMdht.put("fValue", new androidx.room.util.TableInfo.Column("fValue", "REAL", true, 0, null, 1));
        _columnsMdht.put("iValue", new androidx.room.util.TableInfo.Column("iValue", "INTEGER", true, 0, null, 1));
        _columnsMdht.put("iValue2", new androidx.room.util.TableInfo.Column("iValue2", "INTEGER", true, 0, null, 1));
        _columnsMdht.put("sValue", new androidx.room.util.TableInfo.Column("sValue", "TEXT", true, 0, null, 1));
        _columnsMdht.put("notes", new androidx.room.util.TableInfo.Column("notes", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysMdht = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesMdht = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoMdht = new androidx.room.util.TableInfo("mdht", _columnsMdht, _foreignKeysMdht, _indicesMdht);
        // Reads the live table's structure and compares it with the expected TableInfo. Any
        // difference in a column, a foreign key or an index fails validation, and the message
        // prints both versions.
        final androidx.room.util.TableInfo _existingMdht = androidx.room.util.TableInfo.read(_db, "mdht");
        if (! _infoMdht.equals(_existingMdht)) {
          return new RoomOpenHelper.ValidationResult(false, "mdht(com.mellaren.dhealth.HealthRecord).\n"
                  + " Expected:\n" + _infoMdht + "\n"
                  + " Found:\n" + _existingMdht);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7d292924987573acf974f3afb945a67d", "fea7509b089b57e9e324ab84184c4545");
    // Only the context, the name and the callback are set. The factory in the configuration picks
    // the concrete helper.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete below runs synchronously on the
    // caller's thread.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Wrapping the delete in a transaction makes it commit as one step, or roll back if it
      // throws.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `mdht`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public HealthDao healthDao() {
    // Fast path: once the DAO exists, calls return it without taking the lock.
    if (mdhDao != null) {
      return mdhDao;
    } else {
      synchronized(this) {
        // A second check inside the lock means two threads that both got past the first check
        // still create only one MdhDao_Impl.
        if(mdhDao == null) {
          mdhDao = new MdhDao_Impl(this);
        }
        return mdhDao;
      }
    }
  }
}
