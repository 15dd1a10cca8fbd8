package com.mellaren.dhealth;

import androidx.room.j;
import androidx.room.l;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database implementation holding the single table `mdht`. Its column set has to agree in
 * three places: the CREATE TABLE statement, the expected column map, and the identity hash.
 */
public final class MDHDatabase_Impl extends MDHDatabase {

  /**
   * Needs volatile for the double-checked lock in healthDao. Without it, another thread could see
   * a reference to a DAO that is not fully constructed.
   */
  private volatile HealthDao mdhDao;

  @Override
  protected androidx.room.g_2 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.g_2(this, _shadowTablesMap, _viewTables, "mdht");
  }

  @Override
  protected b.p.a.c_2 f(androidx.room.a config) {
    final l _openCallback = new l(config, new l.a(1) {
      @Override
      public void a(b.p.a.b_2 _db) {
        // Every column is NOT NULL, so a null sValue or notes makes the insert or update fail.
        // AUTOINCREMENT keeps deleted `_id` values from being handed out again.
        _db.z("CREATE TABLE IF NOT EXISTS `mdht` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `millis` INTEGER NOT NULL, `fValue` REAL NOT NULL, `iValue` INTEGER NOT NULL, `iValue2` INTEGER NOT NULL, `sValue` TEXT NOT NULL, `notes` TEXT NOT NULL)");
        _db.z("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to the open callback below.
        _db.z("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7d292924987573acf974f3afb945a67d')");
      }

      @Override
      public void b(b.p.a.b_2 _db) {
        // Drops the table with all its rows.
        _db.z("DROP TABLE IF EXISTS `mdht`");
        if (g != null) {
          int _size = g.size();
          for (int _i = 0; _i < _size; _i++) {
            ((j.b_2) g.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void c(b.p.a.b_2 _db) {
        if (g != null) {
          int _size = g.size();
          for (int _i = 0; _i < _size; _i++) {
            ((j.b_2) g.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(b.p.a.b_2 _db) {
        a_4 = _db;
        m(_db);
        if (g != null) {
          int _size = g.size();
          for (int _i = 0; _i < _size; _i++) {
            ((j.b_2) g.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(b.p.a.b_2 _db) {
      }

      @Override
      public void f(b.p.a.b_2 _db) {
        androidx.room.s.c_2.a(_db);
      }

      @Override
      protected l.b_2 g(b.p.a.b_2 _db) {
        final HashMap<String, androidx.room.s.e_2.a> _columnsMdht = new HashMap<String, androidx.room.s.e_2.a>(8);
        // Each entry must mirror its column in the CREATE TABLE statement. Changing one without
        // the other makes the comparison below fail on every open.
        _columnsMdht.put("_id", new androidx.room.s.e_2.a("_id", "INTEGER", true, 1, null, 1));
        _columnsMdht.put("type", new androidx.room.s.e_2.a("type", "INTEGER", true, 0, null, 1));
        _columnsMdht.put("millis", new androidx.room.s.e_2.a("millis", "INTEGER", true, 0, null, 1));
        _columnsMdht.put("fValue", new androidx.room.s.e_2.a("fValue", "REAL", true, 0, null, 1));
        _columnsMdht.put("iValue", new androidx.room.s.e_2.a("iValue", "INTEGER", true, 0, null, 1));
        _columnsMdht.put("iValue2", new androidx.room.s.e_2.a("iValue2", "INTEGER", true, 0, null, 1));
        _columnsMdht.put("sValue", new androidx.room.s.e_2.a("sValue", "TEXT", true, 0, null, 1));
        _columnsMdht.put("notes", new androidx.room.s.e_2.a("notes", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.s.e_2.b_2> _foreignKeysMdht = new HashSet<androidx.room.s.e_2.b_2>(0);
        final HashSet<androidx.room.s.e_2.d_2> _indicesMdht = new HashSet<androidx.room.s.e_2.d_2>(0);
        final androidx.room.s.e_2 _infoMdht = new androidx.room.s.e_2("mdht", _columnsMdht, _foreignKeysMdht, _indicesMdht);
        final androidx.room.s.e_2 _existingMdht = androidx.room.s.e_2.a(_db, "mdht");
        // On a mismatch, both the expected and the found schema go into the message.
        if (! _infoMdht.equals(_existingMdht)) {
          return new l.b_2(false, "mdht(com.mellaren.dhealth.MDHT).\n"
                  + " Expected:\n" + _infoMdht + "\n"
                  + " Found:\n" + _existingMdht);
        }
        return new l.b_2(true, null);
      }
    }, "7d292924987573acf974f3afb945a67d", "fea7509b089b57e9e324ab84184c4545");
    final b.p.a.c_2.b_2.a _sqliteConfigBuilder = b.p.a.c_2.b_2.a(config.b);
    _sqliteConfigBuilder.c(config.c);
    _sqliteConfigBuilder.b(_openCallback);
    final b.p.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final b.p.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public HealthDao healthDao() {
    // The fast path reads without a lock. The second null check inside the lock stops two threads
    // from each building a DAO.
    if (mdhDao != null) {
      return mdhDao;
    } else {
      synchronized(this) {
        if(mdhDao == null) {
          mdhDao = new MdhDao_Impl(this);
        }
        return mdhDao;
      }
    }
  }
}
