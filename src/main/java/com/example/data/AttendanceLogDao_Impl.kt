/*
 * Implements AttendanceLogDao over Room for the attendance_logs table. The init block builds an
 * insert adapter and a delete adapter, whose bind methods map an AttendanceLog's fields to
 * statement parameters. insertLog, deleteLog and clearAll run as suspending writes on a database
 * connection. getAllLogs returns a Flow that re-reads the whole table, newest timestamp first,
 * whenever the table changes.
 */
package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AttendanceLogDao_Impl(
  __db: RoomDatabase,
) : AttendanceLogDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAttendanceLog: EntityInsertAdapter<AttendanceLog>

  private val __deleteAdapterOfAttendanceLog: EntityDeleteOrUpdateAdapter<AttendanceLog>
  init {
    this.__db = __db
    this.__insertAdapterOfAttendanceLog = object : EntityInsertAdapter<AttendanceLog>() {
      // nullif(?, 0) lets SQLite generate the id of a new log.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `attendance_logs` (`id`,`type`,`timestamp`,`details`,`photoBase64`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AttendanceLog) {
        // Any nonzero id is kept, and OR REPLACE makes it overwrite the row with that id, so
        // re-inserting a stored log with changed details updates that row instead of adding one.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.type)
        statement.bindLong(3, entity.timestamp)
        statement.bindText(4, entity.details)
        val _tmpPhotoBase64: String? = entity.photoBase64
        // A null photo is stored as SQL NULL, and getAllLogs reads it back as null.
        if (_tmpPhotoBase64 == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPhotoBase64)
        }
      }
    }
    this.__deleteAdapterOfAttendanceLog = object : EntityDeleteOrUpdateAdapter<AttendanceLog>() {
      protected override fun createQuery(): String = "DELETE FROM `attendance_logs` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AttendanceLog) {
        // Only the id is bound, so the row is deleted by key and the log's other fields are
        // ignored; an id with no row deletes nothing.
        statement.bindLong(1, entity.id.toLong())
      }
    }
  }

  /**
   * The false and true flags ask for a writable connection and a transaction.
   */
  public override suspend fun insertLog(log: AttendanceLog): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfAttendanceLog.insert(_connection, log)
  }

  public override suspend fun deleteLog(log: AttendanceLog): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfAttendanceLog.handle(_connection, log)
  }

  public override fun getAllLogs(): Flow<List<AttendanceLog>> {
    val _sql: String = "SELECT * FROM attendance_logs ORDER BY timestamp DESC"
    // The flow re-runs the query after every write to attendance_logs.
    return createFlow(__db, false, arrayOf("attendance_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are looked up by name once, before the row loop; a missing column throws
        // rather than reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfDetails: Int = getColumnIndexOrThrow(_stmt, "details")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _result: MutableList<AttendanceLog> = mutableListOf()
        while (_stmt.step()) {
          val _tmpPhotoBase64: String? = if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            null
          } else {
            _stmt.getText(_columnIndexOfPhotoBase64)
          }
          // The id is read as a Long and narrowed to Int, mirroring bind, which widens it with
          // toLong.
          _result.add(AttendanceLog(_stmt.getLong(_columnIndexOfId).toInt(),
              _stmt.getText(_columnIndexOfType), _stmt.getLong(_columnIndexOfTimestamp),
              _stmt.getText(_columnIndexOfDetails), _tmpPhotoBase64))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM attendance_logs"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step runs the DELETE, which returns no rows; the table's Flow then re-runs its query
        // and emits an empty list.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, because every column maps to an Int, Long or String field.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
