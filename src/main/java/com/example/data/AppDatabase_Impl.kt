/*
 * Implements the Room database for attendance_logs. Room calls its open delegate to create, drop,
 * validate and track the table, and callers get one lazily built DAO. createAllTables runs on a
 * new file, onValidateSchema compares the live table with the entity, and onOpen starts change
 * tracking. The helper overrides report one table, one DAO and no auto-migrations.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first call to attendanceLogDao and then reused, so every caller shares one DAO
   * bound to this database.
   */
  private val _attendanceLogDao: Lazy<AttendanceLogDao> = lazy {
    AttendanceLogDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 2 matches the @Database annotation, and the first string equals the identity hash
    // written into room_master_table below.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "358ac2047e74dbf208580ec00af56b2d", "0517322f89526861baef959cb4cb5ce7") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // photoBase64 is the only nullable column, matching the String? field. AUTOINCREMENT stops
        // SQLite from reusing the id of a deleted row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `attendance_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `details` TEXT NOT NULL, `photoBase64` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '358ac2047e74dbf208580ec00af56b2d')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops only the entity table. The destructive fallback calls this and then
        // createAllTables again.
        connection.execSQL("DROP TABLE IF EXISTS `attendance_logs`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Runs on every open so that Flow queries such as getAllLogs re-emit after writes to
        // attendance_logs.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected description from the entity and compares it with the table read from
      // the file. Any difference in column name, type, nullability, key position, foreign keys or
      // indices fails the open with an Expected/Found message.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsAttendanceLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, type, notNull, primary-key position (1 for id, 0 elsewhere),
        // default value and origin.
        _columnsAttendanceLogs.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceLogs.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceLogs.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceLogs.put("details", TableInfo.Column("details", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceLogs.put("photoBase64", TableInfo.Column("photoBase64", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAttendanceLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAttendanceLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAttendanceLogs: TableInfo = TableInfo("attendance_logs", _columnsAttendanceLogs,
            _foreignKeysAttendanceLogs, _indicesAttendanceLogs)
        val _existingAttendanceLogs: TableInfo = read(connection, "attendance_logs")
        // For example, a file whose photoBase64 column was declared NOT NULL would differ here and
        // be rejected.
        if (!_infoAttendanceLogs.equals(_existingAttendanceLogs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |attendance_logs(com.example.data.AttendanceLog).
              | Expected:
              |""".trimMargin() + _infoAttendanceLogs + """
              |
              | Found:
              |""".trimMargin() + _existingAttendanceLogs)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "attendance_logs")
  }

  public override fun clearAllTables() {
    // false tells Room the schema has no foreign keys to handle during the clear.
    super.performClear(false, "attendance_logs")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AttendanceLogDao::class, AttendanceLogDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // Stays empty because no auto-migrations are declared, so version changes rely on the
    // destructive fallback.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun attendanceLogDao(): AttendanceLogDao = _attendanceLogDao.value
}
