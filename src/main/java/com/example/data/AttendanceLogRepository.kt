/*
 * Passes log reads and writes straight through to the DAO, and exposes a single newest-first Flow
 * created when the repository is built.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow

class AttendanceLogRepository(private val dao: AttendanceLogDao) {
    val allLogs: Flow<List<AttendanceLog>> = dao.getAllLogs()

    suspend fun insert(log: AttendanceLog) {
        dao.insertLog(log)
    }

    suspend fun delete(log: AttendanceLog) {
        dao.deleteLog(log)
    }

    suspend fun clearAll() {
        dao.clearAll()
    }
}
